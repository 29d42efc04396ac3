package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.langware.annotator.Copyright;

/**
 * Writes a bit set (an int, taken as unsigned) as base-32 or base-64 digits for CRF feature values,
 * most significant digit first, without leading zeros ("0" for no bits).
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
final class Encoder {

  private static final char[] DIGITS =
      "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+/".toCharArray();

  private Encoder() {
  }

  /** Writes {@code bits} in base 32 into {@code ch}; returns the number of characters written. */
  static int toBase32(int bits, char[] ch) {
    return encode(bits & 0xFFFFFFFFL, 5, ch);
  }

  /** Writes {@code bits} in base 64 into {@code ch}; returns the number of characters written. */
  static int toBase64(int bits, char[] ch) {
    return encode(bits & 0xFFFFFFFFL, 6, ch);
  }

  /** The bits in reverse order, so that masks agreeing in their low bits share a prefix. */
  static int reverse(int bits) {
    return Integer.reverse(bits);
  }

  private static int encode(long value, int shift, char[] ch) {
    final int mask = (1 << shift) - 1;
    int n = 1;
    for (long v = value >>> shift; v != 0; v >>>= shift) {
      ++n;
    }
    for (int i = n - 1; i >= 0; --i) {
      ch[i] = DIGITS[(int) (value & mask)];
      value >>>= shift;
    }
    return n;
  }
}
