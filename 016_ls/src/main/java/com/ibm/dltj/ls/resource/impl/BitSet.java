package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.Streamable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This class implements a int bit set, which is loosely based on the java.util.BitSet class, but 
 * with addition of indexOffset and removal of Object implementation dependencies. This class
 * uses a typical mask to manipulate bits, using a quotent greater than an int to look up the 
 * int in a primitive array, and then masks the array value using the reminder of the offset 
 * from the previously retrieved quotient.
 */
final class BitSet implements Streamable {

  /**
   * Gets the copyright statement.
   *
   * @return a copyright statement, containing relevant dates.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
  }

  /** The data for the bit set. */
  private int[] array;

  /** The offset that offsets the first bit in the bit set. */
  private int indexOffset;

  /**
   * Defines a default BitSet override.
   */
  public BitSet() {
    this(0, 0);
  }

  /**
   * Constructs a new BitSet with the initial size and index offset.
   *
   * @param initSize the initial size of the bit set
   * @param indexOffset the offset applied to bit numbers for the bit set
   */
  public BitSet(int initSize, int indexOffset) {
    // initSize is counted in 32-bit blocks, not bits.
    this.array = new int[initSize];
    this.indexOffset = indexOffset;
  }

  /**
   * Initializes the data payload for this bit set.
   */
  public void clear() {
    // indexOffset is kept. Later set calls grow the array again.
    array = new int[0];
  }

  /**
   * Sets a value into the bit set at index.
   * 
   * @param index the bit value to set into bit set.
   * @return true if the bit was newly set, false if it was already set
   */
  boolean set(int index) {

    /* normalize against offset */
    index -= indexOffset;

    /* get quotient to find 32 bit block for index. shifting five to the right
     * is equivalent to dividing by 32 */
    int quotient = index >>> 5;
    // Growth is based on the index, not the quotient. Index 40000 gives ((40000 >>> 10) + 1) << 10
    // = 40960 ints, always past block 1250.
    if (quotient >= array.length) {
      /* grow the array to a multiple of 1024 integers */
      array = resize(array, ((index >>> 10) + 1) << 10);
    }

    /* set the relevant bit for this index, where index remainder is a value
     * between 0-31 */
    int bit_flag = 1 << (index & 0x0000001F);

    // The low five bits pick the bit inside the block, so index 37 is bit 5 of block 1.
    if ((array[quotient] & bit_flag) != 0) {
      /* already set */
      return false;
    }

    /* set the index into the array slot and return true */
    array[quotient] |= bit_flag;
    return true;
  }

  /**
   * Gets whether the bit index is set or not.
   * @param index the index number to test if it is in the bit set.
   * @return true if index is in the bit set, false if not. */
  boolean get(int index) {

    /* normalize against offset */
    index -= indexOffset;

    /* get quotient to find 32 bit block for index. normal bit shift is
     * equivalent to division by 32 */
    int quotient = index >>> 5;
    // Unlike clear(int), a read beyond the array grows it, so get can allocate.
    if (quotient >= array.length) {
      /* grow the array to a multiple of 1024 integers */
      array = resize(array, ((index >>> 10) + 1) << 10);
    }

    /* the relevant bit for this index, where index remainder is a value
     * between 0-31 */
    int bit_flag = 1 << (index & 0x0000001F);

    if ((array[quotient] & bit_flag) != 0) {
      /* bit set */
      return true;
    }

    /* bit not set */
    return false;
  }

  /**
   * Clears the index from the bit set.
   * @param index the index number to remove, if it exists.
   */
  void clear(int index) {

    /* normalize against offset */
    index -= indexOffset;

    /* get quotient to find 32 bit block for index. shift right by 
     * 5 is dividing by 32 with no remainder */
    int quotient = index >>> 5;

    /* reject anything outside of current array */
    if (quotient >= array.length) {
      // Bits beyond the array are already zero, so there is nothing to clear.
      return;
    }

    /* remove from the bit set the relevant bit for this index, where index 
     * remainder is a value between 0-31 */
    int bit_flag = 1 << (index & 0x0000001F);
    array[quotient] &= ~bit_flag;
  }

  /**
   * Trims the array to the current length.
   */
  void trim() {
    // Trailing zero blocks carry no bits, so dropping them keeps every set bit.
    int length = length();
    if (length != array.length) {
      array = resize(array, length);
    }
  }

  /**
   * Gets the number of int blocks up to and including the last non-zero block.
   * @return the length in int blocks of the bit set.
   */
  private int length() {
    // Counts back to the last non-zero block. {5, 0, 0} gives 1; all zeros gives 0.
    int length = array.length - 1;
    while (length >= 0) {
      if (array[length] == 0) {
        length--;
      } else {
        break;
      }
    }
    length++;
    return length;
  }

  /**
   * Resizes a primitive array of integers by creating a new array and moving
   * the relevant data from the old array to a new destination array. The
   * destination array is size reqSize, where all elements of the array are
   * zeroed, and the relevant data is copied to the same relative offset in the
   * destination array from the src array.
   *
   * @param src the source array to use in the resize operation
   * @param reqSize the required size for the array, in the reference context
   * @return an array of length reqSize, which contains the non-zeroed data from
   *         the src array.
   */
  private static int[] resize(int[] src, int reqSize) {
    int[] dst = new int[reqSize];
    System.arraycopy(src, 0, dst, 0, reqSize < src.length ? reqSize : src.length);
    return dst;
  }

  /**
   * Loads the data payload for this bit set.
   */
  public void load(DataInput istream) throws IOException {
    // The layout is offset, block count, then the blocks. It must mirror save.
    this.indexOffset = istream.readInt();
    int length = istream.readInt();
    array = new int[length];
    BufferedInput.readFully(istream, array);
  }

  /**
   * Saves the data payload for this bit set.
   */
  public void save(DataOutput ostream) throws IOException {
    ostream.writeInt(indexOffset);
    // Only blocks up to the last non-zero one are written, so a reloaded set may be shorter but
    // answers get the same way.
    int length = length();
    ostream.writeInt(length);
    BufferedOutput.writeFully(ostream, array, 0, length);
  }
}
