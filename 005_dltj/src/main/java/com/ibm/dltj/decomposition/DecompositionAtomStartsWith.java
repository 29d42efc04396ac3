package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.util.CharacterMapper;

import java.text.CharacterIterator;

/**
 * Implements a check to see if the test string starts with any of the
 * characters in a given (case-insensitive) character set.
 */
class DecompositionAtomStartsWith extends DecompositionAtomCharSet {


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
	 */
	@Override
	public int getType() {
		return DecompositionAtomFactory.ATOM_STARTS_WITH;
	}


	/**
	 * Creates a decomposition atom that uses a set of characters to perform
	 * character set based "starts with" tests.
	 * 
	 * @param charSet String containing a character for every case-insensitive character in the set
	 * @param negated negate the result of the test
	 */
	DecompositionAtomStartsWith(String charSet, boolean negated) {
		// Here toMatch is a set of characters, not a sequence, so order and repeats do not matter.
		// It is lowered once so only the input character needs lowering.
		super(charSet.toLowerCase(), negated);
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
		CharacterIterator charIter = extraInfo.getCharacterIterator();
		// Only the character at start is examined and limit is ignored. For example, the set
		// "aeiou" accepts a span that begins with 'E'.
		char c = CharacterMapper.toLowerCase(charIter.setIndex(start));
		
		// An empty set never matches, so the test fails unless negated.
		return negated ^ (toMatch.indexOf(c) >= 0);
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#toString()
	 */
	@Override
	public String toString() {
		return (negated ? "~" : "") + "starts_with(" + toMatch + ")";
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {
		return new DecompositionAtomStartsWith(toMatch, ! negated);
	}


}
