package com.ibm.dltj.decomposition;

/**
 * Classes that implement a set of basic decomposition tests.
 */
abstract class DecompositionAtomBase implements DecompositionAtom {
   static String getCopyright() { return DecompositionAtom.COPYRIGHT; }

   /** save this atom to a data output*/
   public   void                                  save(java.io.DataOutput output) throws java.io.IOException {
      // The type code comes first, then the negation flag. Anything reading this data must consume
      // them in the same order.
      output.writeInt(getType());
      output.writeBoolean(negated);
   }

   DecompositionAtomBase( boolean negated) {
      this.negated = negated;
   }
   /**
    * Final, so negate builds a new atom instead of changing this one.
    */
   final boolean  negated;
};
