package com.ibm.dltj.ls.resource.impl;

import java.io.DataOutput;
import java.io.IOException;

/**
 * This class implements output utility methods that write ranges of char and int arrays
 * to a DataOutput one element at a time.
 */
final class BufferedOutput {
  /**
   * Gets the copyright statement.
   *
   * @return a copyright statement, containing relevant dates.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
  }

  /**
   * Writes the char array range from beginIndex to endIndex to output stream ostream.
   */
  static void writeFully(DataOutput ostream, char[] src, int beginIndex, int endIndex) throws IOException {
    // endIndex is exclusive. Each char goes out high byte first, as BufferedInput.readFully
    // expects.
    for (int s = beginIndex; s < endIndex; s++) {
      ostream.writeChar(src[s]);
    }
  }

  /**
   * Writes the int array range from beginIndex to endIndex to output stream ostream.
   */
  static void writeFully(DataOutput ostream, int[] src, int beginIndex, int endIndex) throws IOException {
    // endIndex is exclusive. Ints are written big-endian, matching BufferedInput.readFully.
    for (int s = beginIndex; s < endIndex; s++) {
      ostream.writeInt(src[s]);
    }
  }
}
