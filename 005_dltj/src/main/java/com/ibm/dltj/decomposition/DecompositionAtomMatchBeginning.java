package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.util.CharacterMapper;

import java.text.CharacterIterator;

/**
 * Implements the match_beginning case of atom, evaluating to true if the string the atom
 * is initialized to matches the case-insensitive character sequence of the source
 * test string, and happens to be the first characters of the source string.
 */
class DecompositionAtomMatchBeginning extends DecompositionAtomString {

    /* (non-Javadoc)
     * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
     */
    @Override
	public int getType() {
        return DecompositionAtomFactory.ATOM_MATCH_BEGINNING;
    }

    /**
	 * Creates a decomposition atom that checks for the presence of the given
	 * string as the beginning of a source test string.
	 * 
	 * @param toMatch
	 * @param negated
	 */
	DecompositionAtomMatchBeginning(String toMatch, boolean negated) {
		// Lowered once so the test only has to lower the input characters.
		super(toMatch.toLowerCase(), negated);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
		// Passes when toMatch is a case-insensitive prefix of the span, and the span may be
		// longer. For example, start 2, limit 9 and "un" compare positions 2 and 3. setIndex
		// returns the character at start, so no current() call is needed.
		CharacterIterator charIter = extraInfo.getCharacterIterator();
		
		/* check if the string to match is too long */
		if (start + toMatch.length() > limit)
			return false ^ negated;
		
		/* check if the first character matches */
		if (toMatch.charAt(0) != CharacterMapper.toLowerCase(charIter.setIndex(start)))
			return false ^ negated;
		
		/* check if the other characters match */
		for(int i = 1; i < toMatch.length(); i++)
			if (toMatch.charAt(i) != CharacterMapper.toLowerCase(charIter.next()))
				return false ^ negated;
		
		// Reached only when all toMatch.length() characters matched from start onward.
		return true ^ negated;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#toString()
	 */
	@Override
	public String toString() {
		return (negated ? "~" : "") + "match_beginning(" + toMatch + ")";
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {
		return new DecompositionAtomMatchBeginning(toMatch, ! negated);
	}

}
