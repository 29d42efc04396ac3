package com.ibm.dltj.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  A checksum stream accumulates a running sum of the byte values written
 *  to it.
 */
public class ChecksumOutputStream extends FilterOutputStream
{
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

    /**
     * The checksum accumulated.
     */
     private long _checkSum;

    /**
     * Wrap the OutputStream sink by computing a running checksum
     * on bytes written to it.
     */
    public ChecksumOutputStream(final OutputStream out)
    {
        super(out);
    }

    /*
     * Add only the low byte of the int parameter to _checkSum.
     */
    public void write(int b)
      throws IOException
    {
        // FilterOutputStream's array writes call write(int) per byte, so they are counted here as
        // well.
        super.write(b);
        _checkSum += (b & 0xFF);
    }

    /**
     * Adds the four bytes of the given int to the checksum without writing them.
     */
    public void updateInteger(final int checkSumComponent)
    {
      // Each byte adds as unsigned, so 0x01020304 adds 1+2+3+4 = 10, the same as writing those
      // four bytes.
      _checkSum += (checkSumComponent >>> 24) & 0xFF;
      _checkSum += (checkSumComponent >>> 16) & 0xFF;
      _checkSum += (checkSumComponent >>> 8) & 0xFF;
      _checkSum += (checkSumComponent) & 0xFF;
    }
    public long getCheckSum() { return _checkSum; }
}
