package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.util.CharacterMapper;

import java.text.CharacterIterator;

/**
 * Implements the match case of atom, evaluating to true if the string the atom
 * is initialized to matches the case-insensitive character sequence of the source
 * test string.
 */
class DecompositionAtomMatch extends DecompositionAtomString {
    /* (non-Javadoc)
     * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
     */
    @Override
	public int getType() {
        return DecompositionAtomFactory.ATOM_MATCH;
    }

    /**
	 * Creates a decomposition atom that checks for the existence of a string
	 * in the source test.
	 * 
	 * @param toMatch
	 * @param negated
	 */
	DecompositionAtomMatch(String toMatch, boolean negated) {
		// toMatch is lowered once here, and each input character is lowered during the test, so
		// matching ignores case. negate passes the already-lowered string back in.
		super(toMatch.toLowerCase(), negated);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
		// The span [start, limit) must be exactly as long as toMatch. For example, start 4 and
		// limit 7 can only match a three-character string. The iterator is positioned here, so its
		// earlier index does not matter.
		CharacterIterator charIter = extraInfo.getCharacterIterator();
		
		/* check if the length is equal */
		if (limit - start != toMatch.length())
			return false ^ negated;
		
		/* check if the first character matches */
		charIter.setIndex(start);
		// The first character is read with current() after setIndex and the rest with next(), so
		// positions start to limit - 1 are compared in order.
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
		return (negated ? "~" : "") + "match(" + toMatch + ")";
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {
		return new DecompositionAtomMatch(toMatch, ! negated);
	}

}
