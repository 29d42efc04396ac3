/*
 * Static helpers for primitive and object arrays: shared zero-length constants, growth by
 * doubling, and insertion and rotation that shift elements with System.arraycopy. It also has
 * scans for extremes, sums, all-zero content and element positions.
 */
package com.ibm.dltj.util;

import com.ibm.dltj.common.annotations.NonNull;

import java.util.Arrays;

public class ArrayUtils
{
  @NonNull
  public static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];
  
  @NonNull
  public static final int[] EMPTY_INT_ARRAY = new int[0];
  
  @NonNull
  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
  
  @NonNull
  public static final short[] EMPTY_SHORT_ARRAY = new short[0];
  
  @NonNull
  public static final long[] EMPTY_LONG_ARRAY = new long[0];
  
  @NonNull
  public static final float[] EMPTY_FLOAT_ARRAY = new float[0];
  
  @NonNull
  public static final float[][] EMPTY_FLOAT_DARRAY = new float[0][];
  
  @NonNull
  public static final double[] EMPTY_DOUBLE_ARRAY = new double[0];
  
  @NonNull
  public static final double[][] EMPTY_DOUBLE_DARRAY = new double[0][];
  
  @NonNull
  public static final double[][][] EMPTY_DOUBLE_TARRAY = new double[0][][];
  
  @NonNull
  public static final char[] EMPTY_CHAR_ARRAY = new char[0];
  
  @NonNull
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  @NonNull
  static public double[] insertAt(@NonNull double[] src, int pos, double val) {
    // The result is one longer than src when pos lies within it; for src {1,2,3}, pos 1 and val 9
    // the two copies plus the store give {1,9,2,3}.
    double[] newVec = new double[Math.max(src.length, pos) + 1];
    System.arraycopy(src, 0, newVec, 0, pos);
    System.arraycopy(src, pos, newVec, pos + 1, src.length - pos);
    newVec[pos] = val;
    return newVec;					
  }
  
  public final static float max(@NonNull float[] array)
  {
    // Scans from the last element down to the first; an empty array has no index length-1 and
    // fails on the first read, and a NaN element makes the result NaN through Math.max.
    int idx = array.length - 1;
    float mm = array[idx];
    
    while (--idx >= 0)
      mm = Math.max(mm, array[idx]);

    return mm;
  }
  
  public final static float min(@NonNull float[] array)
  {
    int idx = array.length - 1;
    float mm = array[idx];
    
    while (--idx >= 0)
      mm = Math.min(mm, array[idx]);

    return mm;
  }
  
  static public int maxAt(@NonNull double[] array) {
      assert(array.length > 0);
      int maxAt = 0;
      
      for (int index = 1; index < array.length; index++) {
          // Strict less-than keeps the first index on ties, so {2,5,5} gives 1.
          if (array[maxAt] < array[index])
              maxAt = index;
      }
      
      return maxAt;
  }

  @NonNull
  static public int[] ensureCapacity(@NonNull int[] array, int reqSize)
  {
    // The same array comes back when it already fits, so callers must keep the returned reference.
    // Otherwise the length at least doubles: length 4 with reqSize 5 grows to 8, and with reqSize
    // 20 it grows to 20.
    if (array.length >= reqSize)
      return array;
    
    return Arrays.copyOf(array, Math.max(array.length*2, reqSize));
  }
  
  @NonNull
  static public double[] ensureCapacity(@NonNull double[] array, int reqSize)
  {
    if (array.length >= reqSize)
      return array;
    
    return Arrays.copyOf(array, Math.max(array.length*2, reqSize));
  }
  
  @NonNull
  static public double[][] ensureCapacity(@NonNull double[][] array, int reqSize)
  {
    if (array.length >= reqSize)
      return array;
    
    return Arrays.copyOf(array, Math.max(array.length*2, reqSize));
  }
  
  @NonNull
  static public <T> T[] ensureCapacity(@NonNull T[] array, int reqSize)
  {
    if (array.length >= reqSize)
      return array;
    
    return Arrays.copyOf(array, Math.max(array.length*2, reqSize));
  }

  static public void rotateRight(@NonNull double[] array, int begin, int end) {
    // Moves the element at end-1 to begin and shifts the range [begin, end-1) one place right, so
    // {a,b,c,d} with begin 0 and end 3 becomes {c,a,b,d}.
    double last = array[end - 1];
    System.arraycopy(array, begin, array, begin + 1, end - begin - 1);
    array[begin] = last;
  }

  public static double sum(@NonNull double[] array) {
	double sum = 0;
    for (double a: array)
    	sum += a;
    return sum;
  }

  public static boolean isEmpty(@NonNull int[] intArray) {
    // Empty here means every element is zero, so a zero-length array also returns true.
    for (int elem: intArray) {
      if (elem != 0) return false;
    }
    return true;
  }

  public static boolean isEmpty(@NonNull double[] dblArray) {
    for (double elem : dblArray) {
      if (elem != 0.0) return false;
    }
    return true;
  }

  public static boolean isEmpty(@NonNull float[] dblArray) {
    for (float elem : dblArray) {
      // -0.0 equals 0.0 and counts as zero, while NaN differs from zero and makes the array
      // non-empty.
      if (elem != 0.0) return false;
    }
    return true;
  }

    public static int indexOf(@NonNull String[] featureNames, String element) {
        for (int index=0; index < featureNames.length; index++) {
            // Identity lets a null element match a null entry; otherwise equals decides, and the
            // first match wins.
            if (element == featureNames[index] || (element != null && element.equals(featureNames[index]))) return index;
        }
        return -1;
    }
}
