package com.ibm.dltj.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class implements a FilterInputStream.  It is identical in implementation
 * to FilterInputStream except that it computes a running checksum on the
 * bytes read from it.
 */

public class ChecksumInputStream extends FilterInputStream {
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

    /**
     * The checksum accumulated.
     */
    private long _checkSum;

    /**
     * The checksum mark
     */
    private long _markCheckSum;

    /**
     * Wrap the InputStream source by computing a running checksum
     * on bytes read out of it.
     * @param in <code>InputStream</code> to be decorated with checksum
     */
    public ChecksumInputStream(final InputStream in)
    {
        super(in);
    }

    /**
      *    Read byte and update check sum.
      */
    public int read()
      throws IOException
    {
        // Bytes add as unsigned 0 to 255, so 1000 bytes of 0xFF sum to 255000.
        int data = super.read();
        if (data == -1)
        {
            return -1;
        }
        _checkSum += (data & 0xFF);
        return data;
    }

    /**
     * Read buffer and update checksum.
     */
    public int read(final byte[] bytes)
      throws IOException
    {
        // This reads from in directly because FilterInputStream.read(byte[]) would call the
        // overridden three-argument read and count each byte twice.
        int n = in.read(bytes);
        if (n == -1)
        {
            return -1;
        }
        for (int i = 0; i < n; i++) {
            _checkSum += (bytes[i] & 0xFF);
        }

        return n;
    }
    /**
     * Read buffer and update checksum.
     */
    public int read(final byte[] b, int off, final int len)
      throws IOException
    {
        int n = in.read(b, off, len);
        if (n == -1) {
            return -1;
        }
        // Only the n bytes actually read, starting at off, are summed.
        for (int i = off; i < off + n; i++) {
            _checkSum += (b[i] & 0xFF);
        }
        return n;
    }
    /**
     * Skip bytes from the stream, reading them so the checksum is updated.
     */
    public long skip(long n)
      throws IOException
    {
        long k = 0;
        // Skipped bytes are read one at a time so they are counted. The result is smaller than
        // requested at end of stream.
        while (n > 0 && read() != -1)
        {
            k++;
            n--;
        }
        return k;
    }
    /**
     * Tell the input stream to preserve current checksum state
     * until reset is called.
     */
    public synchronized void mark(int readlimit)
    {
        // Saving the sum lets reset re-read bytes without counting them twice.
        _markCheckSum = _checkSum;
        super.mark(readlimit);
    }
    /**
     * Tell the input stream to revert checksum state back to marked state.
     */
    public synchronized void reset() throws IOException
    {
        // If super.reset throws, the checksum is left unchanged.
        super.reset();
        _checkSum = _markCheckSum;
    }
    /**
      *  Return current accumulated checksum.
      */
    public long getCheckSum() { return _checkSum; }
}
