package com.ibm.dltj.sfio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class presents an output stream as a sequence of 
 * Structure Fields.  Bytes that have been written are
 * packaged into structure fields.
 */
public class OutputStructuredFieldStream
{
    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n"; }

    /** Construct a new sequence stream over an output stream. 
     * 
     * @param outStream the underlying stream.
     */
    public OutputStructuredFieldStream(OutputStream outStream)
    {
        super();
        _outStream = outStream;
    }

    public void
    close()
        throws IOException
    {
        // This also closes the underlying stream.
        _outStream.close();
    }

    /**
     * Write a structure field header to the underlying stream.
     * @param sfClass the class of the structure field.
     * @param sfType the type of the structure field.
     * @param sfForm the form of the structure field.
     * @param sfFlags the flags of the structure field.
     * @param theDataLength the length (in bytes) of the data to be written to the structure fields.
     * @throws IOException
     */
    public void
    writeHdr(byte  sfClass,
             byte  sfType,
             byte  sfForm,
             byte  sfFlags,
             int   theDataLength)
                 throws IOException
    {
        // The header carries only the length. Exactly theDataLength data bytes must follow,
        // because the reader uses that length to find the next header.
        writeHdr(new StructuredFieldHeader(sfClass, sfType, sfForm, sfFlags),
                 theDataLength);
    }

    /**
     * Write a structure field header to the underlying stream.
     * @param sfif the information structure containing the parts of the structure field header.
     * @param theDataLength the length (in bytes) of the data to be written to the structure field.
     * @throws IOException
     */
    public void
    writeHdr(StructuredFieldHeader sfif,
             int                   theDataLength)
                 throws IOException
    {
        sfif.write(_outStream, theDataLength);
    }

    /**
     * Write an array of data of a structure field to the stream.
     * @param theData the array of data.
     */
    public void
    writeData(byte[] theData)
        throws IOException
    {
        _outStream.write(theData);
    }

    /**
     * Write a byte of data of a structure field to the stream.
     * @param theData the byte of data.
     */
    public void
    writeData(byte theData)
        throws IOException
    {
        // OutputStream.write(int) keeps only the low 8 bits, so a negative byte is written
        // unchanged.
        _outStream.write(theData);
    }

    /**
     * Write a range of data of a structure field to the stream.
     * @param theData the byte array that is the source of the data.
     * @param offset  the start offset into the byte array.
     * @param length  the length of the data to be written.
     */
    public void
    writeData(byte[] theData, int offset, int length)
        throws IOException
    {
        _outStream.write(theData, offset, length);
    }

    /** Write a four byte value in network byte order. */
    public void
    writeInt(int theValue)
        throws IOException
    {
        // This is always most significant byte first, whatever flags the header carries.
        // StructuredFieldHeader.getInt reads it back correctly only when FLAG_BIGENDIAN is set in
        // that field's flags. For example, 0x01020304 is written as 01 02 03 04.
        _outStream.write((byte)((theValue >> 24) & 0xFF));
        _outStream.write((byte)((theValue >> 16) & 0xFF));
        _outStream.write((byte)((theValue >>  8) & 0xFF));
        _outStream.write((byte)((theValue      ) & 0xFF));
    }

    /** Flush the stream. */
    public void
    flush()
    throws IOException
    {
        _outStream.flush();
    }

    /** Length of an int, in bytes. */
    public static final int INTLENGTH = 4;

    private final OutputStream    _outStream;   // Output stream.
}
