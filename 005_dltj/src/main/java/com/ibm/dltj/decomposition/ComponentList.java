/*
 * Holds the components of one decomposition in a pooled list, and answers the case and text
 * questions that decomposition atoms ask while testing glosses. Most of those questions are passed
 * on to the current decomposition target. setDecompositionTarget should come before
 * setCharacterIterator, because the target decides whether later iterators get wrapped in a
 * character filter. Every getter except getCharacterIterator reads target, so a target must be set
 * before they are called.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.util.PooledList;

/**
 * Define a pooled list data structure to hold component fragments.
 */
public class ComponentList<COMPONENT extends Decomposer.Component<COMPONENT>> extends
      PooledList<COMPONENT> implements com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess {

   static String getCopyright() {
      return com.ibm.dltj.decomposition.Decomposer.COPYRIGHT;
   }

   /** create a new pooled list and populate it with a single start*/
   public ComponentList(COMPONENT start) {
      super(start);
   }

   /**
    * Replaces any earlier filter. If the new target is not a CharacterFilterSpecification, the
    * filter is cleared and iterators set afterwards are stored unwrapped. An iterator stored
    * earlier keeps whatever wrapping it already had.
    */
   public void setDecompositionTarget(Decomposer.DecompositionTarget target) {
      this.target = target;
      if (target instanceof com.ibm.dltj.util.CharacterFilterSpecification) {
         filtering_iterator = new com.ibm.dltj.util.CharacterFilteringIterator(
               (com.ibm.dltj.util.CharacterFilterSpecification)target, null);
      } else {
         filtering_iterator = null;
      }
   }

   /**
    * An iterator that is already a CharacterFilteringIterator is kept as it is, so filters never
    * stack. Otherwise the same filtering_iterator instance is re-pointed at the new source on each
    * call. Callers should therefore use the returned iterator, which is the one atoms will read
    * through getCharacterIterator.
    */
   public java.text.CharacterIterator  setCharacterIterator( java.text.CharacterIterator itr) {
      if (filtering_iterator != null &&
          !(itr instanceof com.ibm.dltj.util.CharacterFilteringIterator)) {
         filtering_iterator.setIterator(itr);
         itr = filtering_iterator;
      }
      this.itr = itr;
      return itr;
   }

   public int getCaseHandlingMethod() {
      return target.getCaseHandlingMethod();
   }

   public java.text.CharacterIterator getCharacterIterator() { return itr; }
   public int getCompoundCase()     { return target.getMatchCase();}
   public boolean isDecompositionUnfiltered() { return target.isDecompositionUnfiltered(); }
   public int getCasePromotion() { return target.getCasePromotion();}

   private java.text.CharacterIterator itr;
   private Decomposer.DecompositionTarget target;
   private com.ibm.dltj.util.CharacterFilteringIterator filtering_iterator; // handles all characters filtering
}
