/*
 * Tests the BOFA feature bits of a gloss against the mask held in value. The optional negation
 * flips the result.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

/**
 * Classes that implement a set of basic decomposition tests.
 */
class DecompositionAtomBofa
   extends DecompositionAtomInteger   {
   static String getCopyright() { return DecompositionAtom.COPYRIGHT; }

   public int getType() { return 0x40; }

   DecompositionAtomBofa(int mask, boolean negated) {
      super(mask, negated);
   }

   /**
    * The feature set is taken either from a MidGloss or directly from a FeatureSetGloss. For
    * example, with mask 0x6 and BOFA 0x4, the AND is 0x4, which is nonzero, so the test passes; a
    * negated atom fails.
    */
   public boolean                             test(Gloss gloss, int begin, int end, ExtraInfoAccess info) {

      FeatureSetGloss features = null;

      if (gloss instanceof MidGloss) {
         features = ((MidGloss)gloss).getFeatureGloss();
      } else if (gloss instanceof FeatureSetGloss) {
         features = (FeatureSetGloss)gloss;
      }
      if (features == null) {
         // Glosses with no feature set fail the plain test and pass the negated one.
         return (negated ^ false);
      }
      return (negated ^ ((features.getBOFA() & value) != 0));
   }

   /**
    * Returns a new atom with the same mask, leaving this one unchanged.
    */
   public DecompositionAtom negate() {
      return new DecompositionAtomBofa(value, !negated);
   }

   public String toString() {
      return (negated ? "~" : "")+"bofa("+value+")";
   }
};
