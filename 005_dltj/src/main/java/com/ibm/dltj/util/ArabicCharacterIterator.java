/*
 * Specializes the filtering character iterator with one fixed set of nine Arabic code points,
 * U+0640 and U+064B through U+0652. Each of the four constructors hands its arguments unchanged to
 * the matching base constructor and then installs that set.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;

public class ArabicCharacterIterator extends FilteringCharacterIterator {
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
   }

   // the tatweel and the Arabic diacritic marks (harakat) are filtered out

   char[] arabicCharsToFilter;

   public ArabicCharacterIterator(String text)
   {   super(text);

       arabicCharsToFilter = new char[] {
          '\u0640','\u064B','\u064C','\u064D','\u064E','\u064F','\u0650','\u0651','\u0652'   // specific arabic chars
       };
       // The set is installed only after super(...) returns, so whatever the base constructor does
       // happens before any filter is set.
       super.setCharsToFilter(arabicCharsToFilter);
   }

   public ArabicCharacterIterator(String text, int beginIndex)
   {  super(text,beginIndex);

       arabicCharsToFilter = new char[] {
          '\u0640','\u064B','\u064C','\u064D','\u064E','\u064F','\u0650','\u0651','\u0652'   // specific arabic chars
       };
       super.setCharsToFilter(arabicCharsToFilter);
   }

   public ArabicCharacterIterator(String text, int beginIndex, int endIndex, int position)
   {  super( text, beginIndex,
          endIndex,
          position);
          arabicCharsToFilter = new char[] {
             '\u0640','\u064B','\u064C','\u064D','\u064E','\u064F','\u0650','\u0651','\u0652'   // specific arabic chars
          };
          super.setCharsToFilter(arabicCharsToFilter);
   }

   /**
    * Wraps another CharacterIterator instead of a String, with the same filter set.
    */
   public ArabicCharacterIterator(CharacterIterator other)
   {   super(other);

       arabicCharsToFilter = new char[] {
          '\u0640','\u064B','\u064C','\u064D','\u064E','\u064F','\u0650','\u0651','\u0652'   // specific arabic chars
       };
       super.setCharsToFilter(arabicCharsToFilter);
   }

}
