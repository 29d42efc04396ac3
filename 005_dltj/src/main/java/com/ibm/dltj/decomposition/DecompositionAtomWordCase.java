package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.gloss.CaseGloss;

/**
 * Test for setting whether capitalized forms of a word are preferred or should be generated.
 */
class DecompositionAtomWordCase extends DecompositionAtomInteger {


    /* (non-Javadoc)
     * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
     */
    @Override
	public int getType() {
        return DecompositionAtomFactory.ATOM_WORD_CASE;
    }

    /**
	 * @see com.ibm.dltj.gloss.CaseGloss
	 * 
	 * @param value
	 * @param negated
	 */
	DecompositionAtomWordCase(final int value, boolean negated) {
		super(value, negated);
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
		// Ignores the gloss and the span. The result depends only on value and the case settings
		// from extraInfo, so one atom can give different results under different case handling.
		return negated ^ CaseGloss.permitsCase(value,
                                               extraInfo.getCaseHandlingMethod(),
                                               extraInfo.getCompoundCase(),
                                               extraInfo.getCasePromotion());
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#toString()
	 */
	@Override
	public String toString() {
		return (negated ? "~" : "") + "word_case(" + value + ")";
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {
		return new DecompositionAtomWordCase(value, ! negated);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#perSurfaceForm()
	 */
	@Override
	public boolean perSurfaceForm() {
		// Overrides the integer-atom default of false.
		return true;
	}

}
