package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.util.CharacterMapper;

import java.text.CharacterIterator;

/**
 * Implements the match_ending case of atom, evaluating to true if the string
 * the atom is initialized to matches the case-insensitive character sequence
 * of the source test string, and happens to be the last characters of the
 * source test string.
 */
class DecompositionAtomMatchEnding extends DecompositionAtomString {

    /* (non-Javadoc)
     * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
     */
    @Override
	public int getType() {
        return DecompositionAtomFactory.ATOM_MATCH_ENDING;
    }

    /**
	 * Creates a decomposition atom that tests if a given string matches
	 * the end of a source test string.
	 * 
	 * @param toMatch
	 * @param negated
	 */
	DecompositionAtomMatchEnding(String toMatch, boolean negated) {
		// Lowered once so the test only has to lower the input characters.
		super(toMatch.toLowerCase(), negated);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
		// Compares toMatch against the last toMatch.length() characters of the span. For example,
		// limit 10 and "ing" compare positions 7, 8 and 9.
		CharacterIterator charIter = extraInfo.getCharacterIterator();
		
		/* check if the string length is too long */
		int index = limit - toMatch.length();
		// Fails when toMatch is longer than the span, so index never falls before start.
		if (limit - toMatch.length() < start)
			return false ^ negated;
		
		/* check if the first character matches */
		charIter.setIndex(index);
		// Starting at index and advancing with next() ends exactly at limit - 1.
		if (toMatch.charAt(0) != CharacterMapper.toLowerCase(charIter.current()))
			return false ^ negated;
		
		/* check if the other characters match */
		for(int i = 1; i < toMatch.length(); i++)
			if (toMatch.charAt(i) != CharacterMapper.toLowerCase(charIter.next()))
				return false ^ negated;
		
		return true ^ negated;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#toString()
	 */
	@Override
	public String toString() {
		return (negated ? "~" : "") + "match_ending(" + toMatch + ")";
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {
		return new DecompositionAtomMatchEnding(toMatch, ! negated);
	}

}
