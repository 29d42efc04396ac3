/*
 * Holds a structured field header that was read from a stream, together with the length of the
 * data that follows it.
 */
package com.ibm.dltj.sfio;

/**
 * Information about an Structure Field that is being read from a stream.  
 */
public class InputStructuredFieldInfo extends StructuredFieldHeader
{
    public static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n"; }

    public InputStructuredFieldInfo(byte sfClass, byte sfType, byte sfForm, byte sfFlags, int dataLength)
    {
        super(sfClass, sfType, sfForm, sfFlags);
        _dataLength = dataLength;
    }

    public InputStructuredFieldInfo(byte [] hdrBytes)
    {
        super(hdrBytes);
        
        // Bytes 0 and 1 hold the total field length, low byte first, including the six header
        // bytes; for example 0x10, 0x00 gives 16 - 6 = 10 data bytes.
        _dataLength = (hdrBytes[0] & 0xFF) + ((hdrBytes[1] & 0xFF) << 8) - HEADER_LENGTH;
    }

    public int
    getDataLength()
    {
        return _dataLength;
    }

    private final int        _dataLength;
}
