package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

/**
 * Tests to see if the part of speech of a word matches the given mask.
 */
class DecompositionAtomPos extends DecompositionAtomInteger {


    /* (non-Javadoc)
     * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
     */
    @Override
	public int getType() {
        return DecompositionAtomFactory.ATOM_POS;
    }

    /**
	 * Creates a DecompositionAtomPos which is used to compare against a set
	 * of parts of speech represented by a bit mask
	 * 
	 * @param value
	 * @param negated
	 */
	DecompositionAtomPos(int value, boolean negated) {
		super(value, negated);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
		FeatureSetGloss g = null;
		
		// Resolves the gloss the same way as the is test, so missing feature data fails the test.
		if (gloss instanceof MidGloss) {
			if ((g = ((MidGloss) gloss).getFeatureGloss()) == null)
				return false ^ negated;
		} else if (gloss instanceof FeatureSetGloss) {
			g = (FeatureSetGloss) gloss;
		} else {
			return false ^ negated;
		}
		
		if (g == null)
			return false ^ negated;
		
		int pos = g.getPOS();
		
		// value is a set of parts of speech with one bit per code, so value 20 accepts codes 2 and
		// 4. Because the shift count is masked to five bits, a code of 32 or more wraps around.
		return (negated ^ ((1 << pos) & value) != 0);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#toString()
	 */
	@Override
	public String toString() {
		return (negated ? "~" : "") + "pos(" + decomposeMask() + ")";
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {
		return new DecompositionAtomPos(value, ! negated);
	}

}
