package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

/**
 * Tests for an is mask
 */
class DecompositionAtomIs extends DecompositionAtomInteger {

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
	 */
	@Override
	public int getType() {
		return DecompositionAtomFactory.ATOM_IS;
	}

	/**
	 * Creates a decomposition atom that is stored with a decimal
	 * map instead of a bit mask.
	 * 
	 * @param value
	 * @param negated
	 */
	DecompositionAtomIs(final int value, final boolean negated) {
		super(value, negated);
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
        FeatureSetGloss g = null;
        
        // A MidGloss supplies its feature gloss and a FeatureSetGloss is used directly. Any other
        // gloss, or a missing feature gloss, fails the test (true only when negated).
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
        
        // The value is passed to is() as a single number, not split into bits, which is why
        // toString prints it unchanged.
        return negated ^ g.is(value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#toString()
	 */
	@Override
	public String toString() {
		return (negated ? "~" : "") + "is(" + value + ")";
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {
		return new DecompositionAtomIs(value, ! negated);
	}

}
