package com.ibm.dltj.util;

import java.lang.reflect.Array;

/** Utility to resizing primitive arrays (which will copy the values)
 */
public final class ArrayResize {

   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
   }

   private ArrayResize() { }

   /**
    * Works on any array type, primitives included. Copies min(old length, newSize) entries, and
    * extra slots get the type's default value.
    */
   public static final Object resize(final Object old, final int newSize) {
      final Class<?> elementType = old.getClass().getComponentType();
      final Object newArr = Array.newInstance(elementType, newSize);
      final int length = Math.min(Array.getLength(old), newSize);
      System.arraycopy(old, 0, newArr, 0, length);  // int[] or float[] or double[]
      return newArr;
   }
}
