package com.ibm.dltj.sfio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class presents an input stream as a sequence of 
 * Structure Fields.  
 */
public class InputStructuredFieldStream
{
    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n"; }

    /** Construct a new sequence object over an input stream. 
     * 
     * @param inStream the underlying character stream.
     */
    public InputStructuredFieldStream(InputStream inStream)
    {
        super();
        _inStream = inStream;
    }

    public void
    close()
        throws IOException
    {
        _inStream.close();
    }

    public InputStructuredFieldInfo
    readHdr()
        throws IOException,
               EOFException
    {
        // Exactly HEADER_LENGTH bytes are read. If the stream ends first, even cleanly between
        // fields, an EOFException is thrown.
        byte [] hdrBytes = new byte[StructuredFieldHeader.HEADER_LENGTH];
        readFully(hdrBytes);

        _currField = new InputStructuredFieldInfo(hdrBytes);
        return _currField;
    }

    public InputStructuredFieldInfo
    getHdr()
    {
        // This is null until readHdr() has succeeded once. skipData() and every readData() depend
        // on it.
        return _currField;
    }

    public void
    skipData()
    throws IOException
    {
        if (_currField.getDataLength() > 0) {
            readFully(new byte[_currField.getDataLength()]);
        }
    }

    private void
    readFully(byte[] theData,
              int    offset,
              int    length)
    throws IOException,
           EOFException
    {
        while(length > 0) {
            int actRead = _inStream.read(theData, offset, length);
            // With a positive length, read returns -1 at end of stream, so this means the stream
            // ended inside the field.
            if (actRead <= 0) {
                throw new EOFException();
            }
            offset += actRead;
            length -= actRead;
        }
    }

    private void
    readFully(byte[] theData)
        throws IOException,
               EOFException
    {
        readFully(theData, 0, theData.length);
    }
    
    /**
     * Read in all of the data for a structure field.
     * @return the newly allocated array of data for the structure field.
     */
    public byte[]
    readData()
        throws IOException,
               EOFException
    {
        // The array has exactly the field's data length. A zero-length field gives an empty array.
        byte [] theData = new byte[_currField.getDataLength()];
        readData(theData, 0, theData.length);
        return theData;
    }

    /**
     * Read in the data from the stream.
     * @param theData an existing array that will receive the data.  Can be empty.
     */
    public void
    readData(byte[] theData)
        throws IOException,
               EOFException
    {
        readData(theData, 0, theData.length);
    }

    /**
     * @param theData the array that will receive the data.
     * @param offset  the offset into the data array.
     * @param theDataLength the minimum of the structure field length and
     *              theDataLength is copied to the array.  Any unread data
     *              areas are filled with zeros and the input is advanced
     *              to the next structure field.
     */
    public void
    readData(byte[] theData, int offset, int theDataLength)
        throws IOException,
               EOFException
    {
        int dataLength = _currField.getDataLength();
        // The copy is clamped to the smaller length. A field of 10 into a length of 4 reads 4 and
        // skips 6. A field of 2 into a length of 4 reads 2 and zeroes offset+2 and offset+3.
        if (dataLength > theDataLength) {
            dataLength = theDataLength;
        }
        readFully(theData, offset, dataLength);
        for (int i = offset + dataLength; i < offset + theDataLength; i++) {
            theData[i] = 0;
        }
        // Skipping the unread remainder leaves the stream at the next header.
        if (_currField.getDataLength() > dataLength) {
            readFully(new byte[_currField.getDataLength() - dataLength]);
        }
    }

    /** Length of an int, in bytes. */
    public static final int INTLENGTH = 4;

    private final InputStream    _inStream;   // Input stream.
    private InputStructuredFieldInfo
                                 _currField;  // Current S/F 
}
