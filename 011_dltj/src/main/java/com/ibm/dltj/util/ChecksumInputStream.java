package com.ibm.dltj.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

//--------------------------------------------------------------------
/**
 * Keeps a simple checksum (adds up all the bytes read). 
 * Used in association with a ChecksumOutputStream to check that a
 * file, when reloaded in, yields the things that you think were put in.
 *
 * @see ChecksumOutputStream
 */

public class ChecksumInputStream extends FilterInputStream {

    static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}
    

    private long _checkSum;
    private long _markCheckSum;

    //--------------------------------------------------------------------
    /**
     * Constructor.
     * 
     * @param  in the underlying InputStream to which this class delegates
     * operations (though updating the checksum).
     */
    public ChecksumInputStream(InputStream in) {
        super (in);
    }

    //--------------------------------------------------------------------
    public int read() throws IOException {
        int c = super.read();
        if (c == -1) {
            // End of stream adds nothing to the sum.
            return -1;
		}
        // Bytes count as unsigned 0 to 255 and accumulate in a long.
        _checkSum += (long)(c & 0xff);
		return c;
    }

    //--------------------------------------------------------------------
    public int read(byte[] b) throws IOException {
        // This calls in.read directly because FilterInputStream.read(byte[]) goes through read(b,
        // off, len), which would add the same bytes a second time.
        int n = in.read(b);
		if (n == -1)
            return -1;
        for (int i = 0; i < n; i++) {
            _checkSum += (long)(b[i] & 0xff);
		}
        return n;
    }

    //--------------------------------------------------------------------
    public int read(byte[] b, int off, int len) throws IOException {
        // Only the n bytes actually filled, starting at off, are added.
        int n = in.read(b, off, len);
		if (n == -1)
            return -1;
        for (int i = off; i < off + n; i++) {
            _checkSum += (long)(b[i] & 0xff);
		}
        return n;
    }

    //--------------------------------------------------------------------
    public long skip(long n) throws IOException {
        long count = 0;
        // Skips by reading one byte at a time so skipped bytes still enter the sum. Near end of
        // stream it returns fewer than n.
        while ((n > 0) && read() != -1) {
            count++;
			n--;
		}
        return count;
    }

    //--------------------------------------------------------------------
    public synchronized void mark(int readlimit) {
        // Saves the sum so reset can rewind it together with the stream.
        _markCheckSum = _checkSum;
        super.mark (readlimit);
    }

    //--------------------------------------------------------------------
    public synchronized void reset() throws IOException {
        // The sum is restored only after the stream reset succeeds, so a failed reset leaves it
        // unchanged.
        super.reset();
        _checkSum = _markCheckSum;
    }

    //--------------------------------------------------------------------
    /**
	 * Get the current checksum value for the bytes read by this object.
	 *
     */
    public long getCheckSum() {
        return _checkSum;
    }
}
