/*
 * Serves as the base for atoms that test against a set of characters. It stores the set sorted
 * with duplicates removed.
 */
package com.ibm.dltj.decomposition;

import java.util.Arrays;

/** 
 * An abstract class for testing with character sets 
 */
abstract class DecompositionAtomCharSet extends DecompositionAtomString {

   static String getCopyright() { return DecompositionAtom.COPYRIGHT; }

   /**
    * Sorts the characters, then compacts each run of equal characters to one. For example, "cabca"
    * sorts to "aabcc" and becomes "abc".
    */
   static String sortAndRemoveDuplicates( String set) {

      if (set.length() <= 1) {
         return set;
      }
      
      final char[] chars = set.toCharArray();
      Arrays.sort(chars);
      // cur is the write index; chars[0] always stays, and each character that differs from the
      // one before it is copied down.
      int cur = 1;

      // remove duplicates.. 
      for ( int i = 1; i < chars.length; ++i ) {
         if (chars[i] != chars[i-1]) {
            chars[cur++] = chars[i];
         }
      }

      return new String(chars,0, cur);
   }

   DecompositionAtomCharSet(String set, boolean negated) {
      super(sortAndRemoveDuplicates(set), negated);
   }
};
