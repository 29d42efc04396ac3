package com.ibm.dltj.util;

import java.lang.reflect.Array;

/** Miscellaneous array utilities
 */
public class ArrayUtils {

   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
   }

   public static final double[] EMPTY_DOUBLE_ARRAY = {};
   public static final double[][] EMPTY_DOUBLE_DARRAY = {};
   public static final double[][][] EMPTY_DOUBLE_TARRAY = {};
   public static final float[][] EMPTY_FLOAT_DARRAY = {};
   public static final int[] EMPTY_INT_ARRAY = {};
   public static final String[] EMPTY_STRING_ARRAY = {};
   public static final char[] EMPTY_CHAR_ARRAY = {};
   public static final boolean[] EMPTY_BOOLEAN_ARRAY = {};
   public static final byte[] EMPTY_BYTE_ARRAY = {};
   public static final short[] EMPTY_SHORT_ARRAY = {};
   public static final long[] EMPTY_LONG_ARRAY = {};
   public static final float[] EMPTY_FLOAT_ARRAY = {};

   /**
    * Insert element into array in corresponding position.  The given array is
    * left unchanged; a new one is created and returned.
    *
    * @param src double array object
    * @param index insert element at this position
    * @param value give value of this element.
    * @return new array object with inserted element
    */
   public static double[] insertAt(final double[] src, final int index, final double value) {
      // Requires 0 <= index <= src.length, since the copies throw otherwise. Example: {1, 2} with
      // index 1 and value 9 gives {1, 9, 2}.
      final double[] result = new double[Math.max(src.length, index) + 1];  // one more...

      System.arraycopy(src, 0, result, 0, index);
      System.arraycopy(src, index, result, index+1, src.length - index);
      result[index] = value;

      return result;
   }

   public static double sum(final double[] arr) {
      double sum = 0d;
      for (final double d : arr)
         sum += d;
      return sum;
   }

   /**
    * An empty array throws ArrayIndexOutOfBoundsException, and a NaN anywhere makes the result
    * NaN.
    */
   public static final float max(final float[] arr) {
      int offs = arr.length - 1;
      float max = arr[offs];
      while (--offs >= 0)
         max = Math.max(max, arr[offs]);

      return max;
   }
   
   /**
    * Same rules as max: empty input throws and NaN propagates.
    */
   public static final float min(final float[] arr) {
      int offs = arr.length - 1;
      float min = arr[offs];
      while (--offs >= 0)
         min = Math.min(min, arr[offs]);
      return min;
   }

   /** Find the index location of the maximum value in the array.
   */
   public static int maxAt(final double[] arr)
   {  assert(arr.length > 0);

      // Strict comparison keeps the first index on ties. With assertions off, an empty array
      // returns 0.
      int maxi = 0;
      for (int i=1;i < arr.length;i++)
      {  if (arr[maxi] < arr[i])
         {  maxi = i;
         }
      }

      return maxi;
   }

   /**
    * Means all zeros, not zero length, so an empty array gives true.
    */
   public static boolean isEmpty(final int[] arr) {
      for (final int n : arr)
         if (n != 0)
            return false;
      return true;
   }

   /**
    * -0.0 counts as zero; NaN does not.
    */
   public static boolean isEmpty(final double[] arr) {
      for (final double d : arr)
         if (d != 0d)
            return false;
      return true;
   }

   public static boolean isEmpty(final float[] arr) {
      for (final float f : arr)
         if (f != 0f)
            return false;
      return true;
   }

  /** Expand/contract an int array.
   *  An alternative may be to use "ArrayList<Integer>"
   */
   public static int[] resize(final int[] arr, final int newSize) {
      // A smaller newSize truncates, and new slots are 0.
      final int[] newArr = new int[newSize];
      final int length = Math.min(arr.length, newArr.length);
      System.arraycopy(arr, 0, newArr, 0, length);
      return newArr;
   }

  /** Expand/contract an float array.
   *  An alternative may be to use "ArrayList<Float>"
   */
   public static float[] resize(final float[] arr, final int newSize) {
      final float[] newArr = new float[newSize];
      final int length = Math.min(arr.length, newArr.length);
      System.arraycopy(arr, 0, newArr, 0, length);
      return newArr;
   }

  /** Expand/contract an double array.
   *  An alternative may be to use "ArrayList<Double>"
   */
   public static double[] resize(final double[] arr, final int newSize) {
      final double[] newArr = new double[newSize];
      final int length = Math.min(arr.length, newArr.length);
      System.arraycopy(arr, 0, newArr, 0, length);
      return newArr;
   }

  /** Expand/contract an double[] array.
   *  An alternative may be to use "ArrayList<double[]>"
   */
   public static double[][] resize(final double[][] arr, final int newSize) {
      // Copies only the row references, so the rows are shared with arr.
      final double[][] newArr = new double[newSize][];
      final int length = Math.min(arr.length, newArr.length);
      System.arraycopy(arr, 0, newArr, 0, length);
      return newArr;
   }

   /** Expand/contract a <b>T</b> array.
    *  Type-agnostic variant of <tt>resize</tt>
    */
   public static <T> T[] resize(final T[] arr, final int newSize) {
      // Uses the runtime component type of arr, so the result matches it rather than the erasure
      // of T.
      final Class<?> elementType = arr.getClass().getComponentType();
      final T[] newArr = (T[]) Array.newInstance(elementType, newSize);
      final int length = Math.min(Array.getLength(arr), newSize);
      System.arraycopy(arr, 0, newArr, 0, length);
      return newArr;
   }


   /** Ensure that the given array is at least the minimum required size;
       the array may be enlarged.
        <p>An alternative may be to use "ArrayList<Integer>"
    */
   public static int[] ensureCapacity(final int[] arr, final int requiredSize) {
      // Returns arr itself when it is large enough, so callers must keep the result. Growth at
      // least doubles: length 5 with requiredSize 6 gives 10, and length 0 gives exactly
      // requiredSize.
      if (arr.length >= requiredSize)
         return arr;
      else
         return ArrayUtils.resize(arr, Math.max(arr.length*2, requiredSize));
   }

   /** Ensure that the given array is at least the minimum required size;
       the array may be enlarged.
        <p>An alternative may be to use "ArrayList<Double>"
    */
   public static double[] ensureCapacity(final double[] arr, final int requiredSize) {
      if (arr.length >= requiredSize)
         return arr;
      else
         return ArrayUtils.resize(arr, Math.max(arr.length*2, requiredSize));
   }

   /** Ensure that the given double[] array is at least the minimum required size;
       the array may be enlarged.
        <p>An alternative may be to use "ArrayList<double[]>"
    */
   public static double[][] ensureCapacity(final double[][] arr, final int requiredSize) {
      if (arr.length >= requiredSize)
         return arr;
      else
         return ArrayUtils.resize(arr, Math.max(arr.length*2, requiredSize));
   }

   /**
    * Ensure that the given array is at least the minimum required size;
    * the array may be enlarged.
    *
    * @param arr array object
    *
    * @param requiredSize the minimum required size
    *
    * @return array object
    */
    public static <T> T[] ensureCapacity(final T[] arr, final int requiredSize) {
        if (arr.length >= requiredSize) {
            return arr;
        } else {
            return ArrayUtils.resize(arr, Math.max(arr.length*2, requiredSize));
        }
    }

   /** Move the element at <tt>endPositionPlusOne - 1</tt> to <tt>startPosition</tt>,
    *   shifting the elements in between one place to the right.
    */
   public static void rotateRight(final double[] arr, final int startPosition, final int endPositionPlusOne) {
      // Requires startPosition < endPositionPlusOne. Example: {a, b, c, d} with 1 and 4 gives {a,
      // d, b, c}.
      final double dTmp = arr[endPositionPlusOne - 1];
      System.arraycopy(arr, startPosition, arr, startPosition + 1, endPositionPlusOne - startPosition - 1);
      arr[startPosition] = dTmp;
   }

    /**
    * Find the first element equal to the given string.
    *
    * @param src array object that to be handled
    * @param str the string to be used
    * @return index of the first equal element, or -1 if there is none
    */
   public static int indexOf(final String[] src, final String str) {
      int ii = 0;
      while (ii < src.length) {
         // The identity test finds a null element for a null str; equals is called only when
         // str is non-null.
         if (str == src[ii]  ||  (str != null  &&  str.equals(src[ii])))
            return ii;
         ++ii;
      }

      return -1;
   }
}
