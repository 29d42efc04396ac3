package com.ibm.dltj.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * DataInputHelper provides static methods that extend the IO capabilities
 * of the DataInput interface.
 */
public final class DataInputHelper
{

  /**
   * Not instantiable.
   */
  private DataInputHelper() { }

  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

  /**
   * Reads an array of big-endian integers from the given input.
   * @param in the DataInput to read the data from
   * @param ints the array to fill; its length gives the number of
   *              integers read.
   * @throws IOException exception during read of stream
   */
  public static void readIntArray(final DataInput in,
                                  final int[] ints)
                                  throws IOException
  {
    if (null == ints || ints.length == 0)
    {
      // No array to fill
      return;
    }

    final int len = ints.length;
    // Four bytes per int; readFully throws EOFException if fewer are available.
    final byte[] b = new byte[len << 2];

    in.readFully(b);

    int i = 0;
    int j = 0;
    while (i < len)
    {
      // Big-endian. b[j] needs no mask because shifting by 24 drops its sign bits, so bytes FF 00
      // 00 01 give 0xFF000001.
      ints[i] =  b[j] << 24  |  (b[j+1] & 0xff) << 16
               | (b[j+2] & 0xff) << 8 | (b[j+3] & 0xff);
      i += 1;
      j += 4;
    }
  }
}
