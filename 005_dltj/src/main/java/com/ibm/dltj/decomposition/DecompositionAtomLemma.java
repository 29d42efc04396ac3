package com.ibm.dltj.decomposition;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;

/**
 * Compares the lemma generated for the span [start, limit) with toMatch exactly. The string is not
 * lowered here, so case matters.
 */
class DecompositionAtomLemma extends DecompositionAtomString {

	/**
	 * Creates a decomposition atom that compares on the lemma form of
	 * a record.  Case is not folded.
	 * 
	 * @param toMatch
	 * @param negated
	 */
	DecompositionAtomLemma(String toMatch, boolean negated) {
		super(toMatch, negated);
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	@Override
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
		CharacterIterator charIter = extraInfo.getCharacterIterator();
		
		// A MidGloss with a lemma generator is checked first. A MidGloss without one falls through
		// to the ForLemma check, so a gloss that is both can still be answered.
		try {
			/* see if we have a gloss that can generate lemmas */
			if (gloss instanceof MidGloss) {
				LemmaGenerator lg = ((MidGloss) gloss).getLemmaGloss();
				if (lg != null)
					return negated ^ lg.getLemma(charIter, start, limit).equals(toMatch);
			}
			if (gloss instanceof LemmaGenerator.ForLemma) {
				LemmaGenerator lg = (LemmaGenerator) gloss;
				return negated ^ lg.getLemma(charIter, start, limit).equals(toMatch);
			}
		} catch (DLTException e) {
			// someone else will get the exception too, we'll treat it as
			// no match.
		}
		
		/* don't have a gloss that will generate a lemma */
		return negated ^ false;
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
	 */
	@Override
	public int getType() {
		return DecompositionAtomFactory.ATOM_LEMMA;
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#toString()
	 */
	@Override
	public String toString() {
		return (negated ? "~" : "") + "lemma(" + toMatch + ")";
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {
		return new DecompositionAtomLemma(toMatch, ! negated);
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#perSurfaceForm()
	 */
	@Override
	public boolean perSurfaceForm() {
		// Overrides the string-atom default of true.
		return false;
	}


}
