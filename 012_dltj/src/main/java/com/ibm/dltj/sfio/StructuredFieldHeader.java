/*
 * Represents the class, type, form and flags bytes of a six-byte structured field header, built
 * from values for writing or parsed from bytes that were read. write puts a two-byte length in
 * front, which InputStructuredFieldInfo decodes on the read side. getInt reads four-byte integers
 * from field data in the byte order the flags select. Equality and hashing look only at class,
 * type and form.
 */
package com.ibm.dltj.sfio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The header of a structured field: its class, type, form and flags.
 */
public class StructuredFieldHeader
{
    public
    StructuredFieldHeader(byte sfClass,
                          byte sfType,
                          byte sfForm,
                          byte sfFlags)
    {
        _sfClass = sfClass;
        _sfType  = sfType;
        _sfForm  = sfForm;
        _sfFlags = sfFlags;
    }

    public
    StructuredFieldHeader(byte [] hdrBytes)
    {
        // Bytes 0 and 1 carry the length, which this class does not keep; the subclass reads them.
        this._sfClass = hdrBytes[2];
        this._sfType  = hdrBytes[3];
        this._sfForm  = hdrBytes[4];
        this._sfFlags = hdrBytes[5];
    }

    void
    write(OutputStream out,
          int          dataLength)
        throws IOException
    {
        byte [] hdrBytes = new byte[HEADER_LENGTH];
        // The stored length counts the header as well and is written low byte first, so 10 data
        // bytes become 16, written as 0x10 then 0x00; any bits above 16 are dropped.
        dataLength += HEADER_LENGTH;
        hdrBytes[0] = (byte)(dataLength & 0xFF);
        hdrBytes[1] = (byte)((dataLength >>> 8) & 0xFF);
        hdrBytes[2] = _sfClass;
        hdrBytes[3] = _sfType;
        hdrBytes[4] = _sfForm;
        hdrBytes[5] = _sfFlags;
        out.write(hdrBytes);
    }
    
    public boolean
    isType(byte aSfType)
    {
        return this._sfType == aSfType;
    }
    
    public byte
    getType()
    {
        return _sfType;
    }

    public boolean
    isForm(byte aSfForm)
    {
        return this._sfForm == aSfForm;
    }

    public byte
    getForm()
    {
        return _sfForm;
    }

    public int
    getSFClass()
    {
        return this._sfClass;
    }

    /**
     * The byte field widens with its sign, so a class above 127 must be passed as a negative int:
     * (byte)0xC8 compares as -56, and the int 200 does not match.
     */
    public boolean
    isClass(int aSfClass)
    {
        return this._sfClass == aSfClass;
    }

    public int
    getInt(byte[] data,
           int    offset)
    {
        // With FLAG_BIGENDIAN set, the bytes 01 02 03 04 read as 0x01020304; without it, the same
        // bytes read as 0x04030201.
        if ((_sfFlags & FLAG_BIGENDIAN) == FLAG_BIGENDIAN) {
            return ((data[offset    ] & 0xFF) << 24) |
                   ((data[offset + 1] & 0xFF) << 16) |
                   ((data[offset + 2] & 0xFF) <<  8) |
                    (data[offset + 3] & 0xFF);
        } else {
            return ((data[offset + 3] & 0xFF) << 24) |
                   ((data[offset + 2] & 0xFF) << 16) |
                   ((data[offset + 1] & 0xFF) <<  8) |
                    (data[offset    ] & 0xFF);
        }
    }

    // Flags are left out, as equals ignores them.
    public int
    hashCode()
    {
        return (_sfClass << 24) + (_sfType << 16) + (_sfForm << 8);
    }
    
    public boolean
    equals(Object oth)
    {
        if (!(oth instanceof StructuredFieldHeader)) {
            return false;
        }
        StructuredFieldHeader ofo = (StructuredFieldHeader) oth;
        return _sfClass == ofo._sfClass && _sfType == ofo._sfType && _sfForm == ofo._sfForm;
    }

    public static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n"; }

    private final byte _sfClass;
    private final byte _sfType;
    private final byte _sfForm;
    private final byte _sfFlags;
    static final int HEADER_LENGTH = 6;

    /** Structured field type for Begin structured fields. */
    public static final byte TYPE_BEGIN = (byte)0x62;
    /** Structured field type for End structured fields. */
    public static final byte TYPE_END   = (byte)0x65;

    /** Maximum data length of any structured field. */
    public static final int MAXDATALENGTH = 32760;

    protected static final byte  FLAG_COMPRESSED    = (byte)0x02;
    protected static final byte  FLAG_BIGENDIAN     = (byte)0x04;
}
