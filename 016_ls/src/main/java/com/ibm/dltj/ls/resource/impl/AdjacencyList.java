package com.ibm.dltj.ls.resource.impl;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * This class implements double integer array utility methods.
 * <p>
 * In this implementation, int[] array is used for adjacency list. Example,
 * <br>
 * L = {(0, 2), (1, 1, 3), ()} 
 * <br>
 * a = {{0, 2}, {1, 1, 3}, {}}. 
 * <br>
 * System.out.println(a.length)=3
 * <br>
 * System.out.println(a[0].length)=2
 * <p>
 * a[n-th node] = int[] array = children node to which n-th node direct link
 * <br>
 * If a[n-th node] = int[] array which length = 2, it means that
 * n-th node has two children
 */
class AdjacencyList {
  /**
   * Gets the copyright statement.
   *
   * @return a copyright statement, containing relevant dates.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
  }

  /**
   * Marks an unused slot. Live entries are packed at the front, so the first INVALID ends every
   * scan below.
   */
  protected static final int INVALID = -1;
  /**
   * Growth step for addAdjacency: a full array gains this many slots at once.
   */
  protected static final int DEFAULT_DEGREE = 16;
  protected static final int BLOCK_SIZE = 256;
  protected static final int[] EMPTY = new int[0];

  /**
   * @param istream the stream to read the adjacency list from
   * @return array = new int[s]
   */
  protected static final int[] loadAdjacency(DataInput istream) throws IOException {
    // The format is a count followed by that many ints. There is no INVALID padding in the stream
    // because saveAdjacency trims it.
    int nodes_num = istream.readInt();
    if (nodes_num == 0) {
      // All empty lists share this zero-length array. addAdjacency never writes into it; it always
      // returns a new array instead.
      return EMPTY;
    }

    int[] nodes = new int[nodes_num];
    for (int n = 0; n < nodes.length; n++) {
      nodes[n] = istream.readInt();
    }

    return nodes;
  }

  /**
   * @param ostream the stream to write the adjacency list to
   * @param array the adjacency list
   */
  protected static final void saveAdjacency(DataOutput ostream, int[] array) throws IOException {
    if (array.length == 0) {
      ostream.writeInt(0);
      return;
    }

    // Only the effective length is written, so {3, 5, -1, -1} is stored as 2, 3, 5.
    int length = length(array);
    ostream.writeInt(length);

    for (int j = 0; j < length; j++) {
      ostream.writeInt(array[j]);
    }
  }

  /**
   * Adds the adjacency from a node to another node identified by value. If the adjacency already exists, then no 
   * additional edge is created. Otherwise, the edge is inserted into the adjacency list.
   * 
   * @param array The array to which value should be added.
   * @param value A value to represent the child node, which should be unique.
   * @return The array containing the added value.
   */
  protected static final int[] addAdjacency(int[] array, int value) {
    /* check if value is already in array */
    for (int index = 0; index < array.length; index++) {
      // A match before the first INVALID means the edge already exists, so the array is returned
      // unchanged.
      if (array[index] == value) {
        /* don't need add */
        return array;
      }
      // The first INVALID slot is the end of the packed entries, so the value goes there without
      // growing the array.
      if (array[index] == INVALID) {
        /* fill in */
        array[index] = value;
        return array;
      }
    }

    /* Add value to array */
    int length = array.length;
    // The result may be a new array, so callers must keep the returned reference. Example: a full
    // {0, 2} plus 7 becomes 18 slots {0, 2, 7, -1, ...}.
    array = resize(array, length + DEFAULT_DEGREE);

    // resize pads with zeros, which would read as child 0, so the new tail is set to INVALID
    // first.
    Arrays.fill(array, length, array.length, INVALID);
    array[length] = value;

    return array;
  }

  /**
   * @param array the adjacency list
   * @param value the value to remove
   */
  protected static final boolean removeAdjacency(int[] array, int value) {
    for (int index = 0; index < array.length; index++) {
      // Shifting the tail left and writing INVALID at the end keeps the entries packed without
      // changing the array length. Removing 5 from {3, 5, 8} gives {3, 8, -1}.
      if (array[index] == value) {
        /* copy */
        System.arraycopy(array, index + 1, array, index, array.length - index - 1);
        array[array.length - 1] = INVALID;
        return true;
      }
      // The value cannot occur past the packed entries.
      if (array[index] == INVALID) {
        return false;
      }
    }

    return false;
  }

  /**
   * @param array the adjacency list
   */
  protected static final boolean hasAdjacency(int[] array) {
    if (array.length == 0) {
      return false;
    }

    // Entries are packed, so a non-INVALID first slot is enough to show at least one child.
    if (array[0] != INVALID) {
      return true;
    }

    return false;
  }

  /**
   * True if there is an adjacency between the node represented by array and a node identified by value.
   * 
   * @param array An array of adjacency data.
   * @param value A value to find in the adjacency array.
   * @return True if value is found in the array, otherwise false.
   */
  protected static final boolean hasAdjacency(int[] array, int value) {
    for (int index = 0; index < array.length; index++) {
      if (array[index] == value) {
        return true;
      }
      if (array[index] == INVALID) {
        return false;
      }
    }

    return false;
  }

  /**
   * Find the index of the value in the array.
   * 
   * @param array An array of adjacency data.
   * @param value A value to find in the adjacency array.
   * @return The int position of the value found in the array, or -1 if not found.
   */
  protected final static int indexOf(int[] array, int value) {
    for (int index = 0; index < array.length; index++) {
      if (array[index] == value) {
        return index;
      }
      if (array[index] == INVALID) {
        break;
      }
    }
    return -1;
  }

  /**
   * Gets the degree of the array, or the number of slots that have data.
   * 
   * @param array An array of adjacency data.
   * @return The length int of the array, or the number of slots that have data.
   */
  protected final static int degree(int[] array) {
    return length(array);
  }

  /**
   * Determines the effective length of an array of adjacencies. The actual size of the array is resized to the size 
   * of the DEFAULT_DEGREE to ease memory allocation, and empty places are filled with INVALID values. This counts
   * the effective length of the array, to make sure the additions to the array are cleaner.
   * 
   * @param array An array of adjacency data.
   * @return The int length of the array, up to the point where INVALID causes the array to be interpreted as empty.
   */
  protected final static int length(int[] array) {
    // Counts back from the end to the last non-INVALID slot. {4, -1, -1} gives 1; an empty or
    // all-INVALID array gives 0.
    int length = array.length - 1;
    while (length >= 0) {
      if (array[length] == INVALID) {
        length--;
      } else {
        break;
      }
    }
    length++;

    return length;
  }

  /**
   * Local implementation of the length function for an array of arrays.
   * 
   * @param array An array of adjacency lists.
   * @return The int length of the array, up to the point where null entries make the list appear empty.
   */
  protected final static int length(int[][] array) {
    // Same rule with null as the empty marker. Nulls before the last non-null entry are still
    // counted.
    int length = array.length - 1;
    while (length >= 0) {
      if (array[length] == null) {
        length--;
      } else {
        break;
      }
    }
    length++;

    return length;
  }

  /**
   * Resizes the target array within the provided src array. The src array size is used to establish bounds checks, but
   * the src array is not altered except for a copy into the resized array.
   * 
   * @param src the array to test for maximum value for copy
   * @param reqSize the new size for the target
   * @return a new array of the required size, containing the previous values from src, from 0 to reqSize.
   */
  protected final static int[] resize(int[] src, int reqSize) {
    int[] dst = new int[reqSize];
    // A smaller reqSize truncates. A larger one leaves the new slots zero (or null in the int[][]
    // form), not INVALID.
    System.arraycopy(src, 0, dst, 0, reqSize < src.length ? reqSize : src.length);
    return dst;
  }

  /**
   * Local implementation of the resize function for an array of arrays.
   * 
   * @param src An array of adjacency lists to resize.
   * @param reqSize The required size of the resized array.
   * @return a new two dimensional array containing the data from the source array for the minumum possible offset, but
   *         with length of the reqSize.
   */
  protected final static int[][] resize(int[][] src, int reqSize) {
    int[][] dst = new int[reqSize][];
    System.arraycopy(src, 0, dst, 0, reqSize < src.length ? reqSize : src.length);
    return dst;
  }

}
