package com.ibm.dltj.ls.resource.impl;

import java.io.DataInput;
import java.io.IOException;

/**
 * This class implements buffered input utility methods that loads char and int
 * arrays in blocks of 8K bytes in memory.
 */
final class BufferedInput {
  /**
   * Statically defines a copyright statement for notification within the
   * classfile.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
  }

  /**
   * Reads big-endian chars from istream until dst is filled.
   */
  static void readFully(DataInput istream, char[] dst) throws IOException {
    byte[] bytes = new byte[8 * 1024];
    int index = 0;

    // The 8K buffer holds 4096 chars. For 10000 chars this reads two full blocks (8192 chars),
    // then a 1808-char remainder as 3616 bytes.
    int quotient = dst.length / (bytes.length / 2);
    for (int q = 0; q < quotient; q++) {
      istream.readFully(bytes);

      for (int j = 0; j < bytes.length;) {
        // High byte first, the layout DataOutput.writeChar produces.
        dst[index++] = (char) (((bytes[j++] & 0xFF) << 8) + ((bytes[j++] & 0xFF) << 0));
      }
    }

    int remainder = dst.length - quotient * (bytes.length / 2);
    if (remainder > 0) {
      int remainder_byte = remainder * 2;
      istream.readFully(bytes, 0, remainder_byte);

      for (int j = 0; j < remainder_byte;) {
        dst[index++] = (char) (((bytes[j++] & 0xFF) << 8) + ((bytes[j++] & 0xFF) << 0));
      }
    }
  }

  /**
   * Reads big-endian ints from istream until dst is filled.
   */
  static void readFully(DataInput istream, int[] dst) throws IOException {
    byte[] bytes = new byte[8 * 1024];
    int index = 0;

    // The buffer holds 2048 ints. The remainder is read with the same byte order.
    int quotient = dst.length / (bytes.length / 4);
    for (int q = 0; q < quotient; q++) {
      istream.readFully(bytes);

      for (int j = 0; j < bytes.length;) {
        // The first byte needs no mask because its sign-extended high bits are shifted out by <<
        // 24.
        dst[index++] = (bytes[j++] << 24)
                     + ((bytes[j++] & 0xFF) << 16)
                     + ((bytes[j++] & 0xFF) << 8)
                     + ((bytes[j++] & 0xFF) << 0);
      }
    }

    int remainder = dst.length - quotient * (bytes.length / 4);
    if (remainder > 0) {
      int remainder_byte = remainder * 4;
      istream.readFully(bytes, 0, remainder_byte);

      for (int j = 0; j < remainder_byte;) {
        dst[index++] = (bytes[j++] << 24)
                     + ((bytes[j++] & 0xFF) << 16)
                     + ((bytes[j++] & 0xFF) << 8)
                     + ((bytes[j++] & 0xFF) << 0);
      }
    }
  }

}
