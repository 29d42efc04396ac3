package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.MidGloss;

/**
 * Test to see if a particular grammatical construct appears within
 * a record
 *
 */
class DecompositionAtomGrammar extends DecompositionAtomInteger {

    /* (non-Javadoc)
     * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
     */
    @Override
	public int getType() {
        return DecompositionAtomFactory.ATOM_GRAM;
    }

    /**
	 * Creates a DecompositionAtomGrammar that returns true only if the
	 * grammatical construct with the given bit representing it is set in 
	 * the record
	 * 
	 * @param value
	 * @param negated
	 */
	DecompositionAtomGrammar(final int value, boolean negated) {
		super(value, negated);
	}

	/**
     * Creates a DecompositionAtomGrammar that returns true only if the
     * grammatical construct with the given bit number is set in 
     * the record
     * 
     * @param bit
     *          bit number (zero-based)
     */
    static DecompositionAtomGrammar byOffset(final int bit) {
    	// Turns a zero-based bit number into a one-bit mask, so bit 3 gives value 8. Java masks
    	// the shift count to five bits, so bit 32 gives 1 again.
    	return new DecompositionAtomGrammar((1 << bit), false);
    }


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
        GrammarGloss g;
        // A gloss that is not a MidGloss, or one without grammar data, makes this test pass (true
        // unless negated). The feature-based atoms fail in the same case.
        if (gloss instanceof MidGloss) { 
            if ((g = ((MidGloss) gloss).getGrammarGloss()) == null)
            	return ! negated;
        } else
            return ! negated;
        
        return negated ^ g.hasMask(value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#toString()
	 */
	@Override
	public String toString() {
		// Prints the set bits rather than the raw value, so value 40 (bits 3 and 5) prints
		// gram(3|5).
		return (negated ? "~" : "") + "gram(" + decomposeMask() + ")";
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {

		return new DecompositionAtomGrammar(value, ! negated);
	}

}
