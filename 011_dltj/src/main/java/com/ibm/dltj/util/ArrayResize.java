package com.ibm.dltj.util;

import java.lang.reflect.Array;

/**
 * This class contains a single static method for resizing arrays, both
 * increasing and decreasing the size of the array.
 *
 */
public final class ArrayResize
{
    static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}
    


private ArrayResize() {};

  /**
   * Resizes an array. Can both increase and decrease the size. The input
   * array is not modified.
   *
   * @param  array the array to be resized
   * @param  newLength the new length of the array
   * 
   * @return a resized copy of the input array.
   */
  public static final Object resize(Object array, int newLength)
  {
    // Taking the component type keeps the runtime element type, primitive arrays included. A
    // non-array argument has no component type, so newInstance throws.
    Object tmp = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), 
                                                     newLength);
    // Copies min(old, new) elements. For example, growing from 3 to 5 copies 3, and the new tail
    // keeps default values.
    System.arraycopy(array, 0, tmp, 0, Math.min(Array.getLength(array), newLength));
    return tmp;
  }
}
