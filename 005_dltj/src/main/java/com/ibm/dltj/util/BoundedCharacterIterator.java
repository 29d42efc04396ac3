/*
 * Confines a wrapped CharacterIterator to the range from beginIndex up to but not including
 * endIndex, reporting DONE at or past the bounds even where the wrapped iterator still has text.
 * It moves the wrapped iterator itself rather than keeping its own position, so the wrapper and
 * the wrapped object share one index.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;

public final class BoundedCharacterIterator implements CharacterIterator
{  static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
   }

   private int beginIndex, endIndex;

   private final CharacterIterator itr;

   // use this class as an iterator to NOT return DONE when itr is done, but instead return DONE when out of defined range

   public BoundedCharacterIterator(final CharacterIterator ci, final int beginIndex, final int endIndex)
   {  itr = ci;
      this.endIndex = endIndex;
      this.beginIndex = beginIndex;

      itr.setIndex(beginIndex);  // moves ci to beginIndex
   }

   public void setBoundaries(final int beginIndex, final int endIndex) {
      this.beginIndex = beginIndex;
      this.endIndex = endIndex;
      itr.setIndex(beginIndex);
   }

   /**
    * Any position outside the range, including endIndex itself, reads as DONE.
    */
   public char current() {
      if (itr.getIndex() >= beginIndex  &&  itr.getIndex() < endIndex)
         return itr.current();
      else
         return CharacterIterator.DONE;
   }

   public char first()
   {  itr.setIndex(beginIndex);
      return current();
   }

   public int getBeginIndex() {  return beginIndex;  }
   public int getEndIndex() {  return endIndex;  }
   public int getIndex() {  return itr.getIndex();  }

   /**
    * For an empty range it sits at endIndex, so current() returns DONE.
    */
   public char last()
   {  if (endIndex != beginIndex)
         itr.setIndex(endIndex - 1);
      else
         itr.setIndex(endIndex);

      return current();
   }
   /**
    * From the last in-range character it steps to endIndex and returns DONE; for example, with
    * bounds 2 to 5, a call at index 4 moves to 5.
    */
   public char next()
   {  if (itr.getIndex() < endIndex - 1)
         return itr.next();
      else
      {  itr.setIndex(endIndex);
         return CharacterIterator.DONE;
      }
   }
   public char previous()
   {  if (itr.getIndex() > beginIndex)
         return itr.previous();
      else
         return CharacterIterator.DONE;
   }
   /**
    * endIndex is accepted and reads as DONE; any position outside begin..end throws.
    */
   public char setIndex(int position)
   {  if (position >= beginIndex  &&  position <= endIndex)
      {  itr.setIndex(position);
         return current();
      }
      else
         throw new IllegalArgumentException("Invalid index");
   }

   /**
    * The shallow copy shares the wrapped iterator, so moving the clone also moves the original.
    */
   public Object clone()
   {  try
      {  return super.clone();
      }
      catch (final CloneNotSupportedException e) {  throw new InternalError();  }
   }
}
