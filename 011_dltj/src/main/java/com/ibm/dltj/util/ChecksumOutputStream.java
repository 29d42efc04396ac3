package com.ibm.dltj.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

//--------------------------------------------------------------------
/**
 * A simple checksum writer. Its just a running total of the bytes
 * in the byte stream.
 *
 * @see ChecksumInputStream
 */

public class ChecksumOutputStream extends FilterOutputStream {

    static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}
    

    private long _checkSum;

    //--------------------------------------------------------------------
	/**
	 * Constructor
	 *
	 * @param out  the output stream to write the data to.
	 */
    public ChecksumOutputStream(OutputStream out) {
        super(out);
    }

    //--------------------------------------------------------------------
	/**
	 * writes the byte out. 
	 *
	 * @param b  the byte to write out.
	 */
	public void write(int b) throws IOException {
        // FilterOutputStream routes array writes through write(int), so those bytes are counted
        // here too.
        super.write (b);
        // Only the low 8 bits are written, so only they are added.
        _checkSum += (long)(b & 0xff);
    }

    //--------------------------------------------------------------------
	/**
	 * Update the checksum with the integer value. Has no impact on the contents
	 * of the stream.
	 *
	 * @param i  the value to add to the checksum
	 */
	public void updateInteger(int i) {
        // Adds what writing the int's four bytes would add, without writing anything. For example,
        // 0x01020304 adds 1+2+3+4 = 10.
        _checkSum += (long)((i >>> 24) & 0xFF);
        _checkSum += (long)((i >>> 16) & 0xFF);
        _checkSum += (long)((i >>>  8) & 0xFF);
        _checkSum += (long)((i >>>  0) & 0xFF);
    }

    //--------------------------------------------------------------------
	/**
	 * Retrieve the current checksum for the stream. Used together with
	 * {@link ChecksumInputStream "ChecksumInputStream"} to test a read
	 * of a byte array.
	 * 
	 * @return the checksum for this stream.
	 */
	public long getCheckSum() {
        return _checkSum;
    }
}
