/*
 * Tests whether the casing of the text span is allowed by the case gloss attached to a gloss. The
 * compound case from the info source is combined with this atom's value before the check.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.MidGloss;

/**
 * Classes that implement a set of basic decomposition tests.
 */
class DecompositionAtomCase
   extends DecompositionAtomInteger   {

   static String getCopyright() { return DecompositionAtom.COPYRIGHT; }

   public int                         getType() { return 67; }

   @Override
   public boolean                             test(Gloss gloss, int begin, int end, ExtraInfoAccess info) {

      CaseGloss casegloss = null;

      if (gloss instanceof MidGloss) {
         casegloss = ((MidGloss)gloss).getGloss(CaseGloss.class);
    } else if ( gloss.getType() == GlossTypes.TYPE_CASE) {
         casegloss = (CaseGloss)gloss;
      }
      return (negated ^  (casegloss == null 
      || casegloss.permitsCase(CaseGloss.applyMethod(info.getCompoundCase(), value), info.getCaseHandlingMethod(), info.getCharacterIterator(), begin, end )
      ));
   }

   @Override
   public String toString() {
      return (negated ? "~" : "")+"case("+value+")";
   }

   DecompositionAtomCase(int mask, boolean negated) {
      super(mask, negated);
   }

   public DecompositionAtom negate() {
      return new DecompositionAtomCase(value, !negated);
   }
};
