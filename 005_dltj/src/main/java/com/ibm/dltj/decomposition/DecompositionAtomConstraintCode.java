package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.gloss.ConstraintCodeGloss;
import com.ibm.dltj.gloss.MidGloss;

class  DecompositionAtomConstraintCode extends DecompositionAtomCharSet
		implements DecompositionAtom {

    static String getCopyright() {
		  return "\n\n"
		  + "(C) Copyright Example Vendor 2003, 2010.\n\n"; }

	public int getType() {
		return 7;
	}
	
	DecompositionAtomConstraintCode(String s, boolean negated) {
		super(s, negated);
	}
	
	public boolean test(Gloss g, int start, int end, ExtraInfoAccess cis) {
		// Only MidGloss glosses carry a constraint code. Any other gloss, or a MidGloss without
		// one, fails a plain atom and satisfies a negated one.
		if (g instanceof MidGloss) {
			ConstraintCodeGloss code = ((MidGloss) g).getGloss(ConstraintCodeGloss.class);
			if (code != null) {
				//empty set is valid -- returns false if a negated constraint.
				if (toMatch.length() == 0) return !negated;
				return negated ^ (toMatch.indexOf(code.getCode()) >= 0);
			} else { 
				//a gloss without a code never matches
				return negated ^ (false);
			}
		} else {
			//This type of constraint can't possibly be true on a weaker
			//gloss.
			return negated ^ (false);
		}
		
	}
	/**
	 * Returns string representation.
	 */
	@Override public String toString() {
		return (negated ? "~" : "") + "code(" + toMatch + ")";
	}

	/**
	 * Returns the logical negation of this atom.
	 */
	public DecompositionAtom negate() {
		return new DecompositionAtomConstraintCode(this.toMatch, !this.negated);
	}

	/** 
	 * Indicates this constraint is per gloss only, not per surface form.
	 */
	@Override
	public boolean perSurfaceForm() {
		return false;
	}
}
