package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.util.CharacterMapper;

class DecompositionAtomEndsIn extends DecompositionAtomCharSet
		implements DecompositionAtom {

    static String getCopyright() {
		  return "\n\n"
		  + "(C) Copyright Example Vendor 2003, 2010.\n\n"; }

	public int getType() {
		return 3;
	}
	
	DecompositionAtomEndsIn(String s, boolean negated) {
		// Lower-cased once here, so test only needs to lower-case the character it checks.
		super(s.toLowerCase(), negated);
	}
	
	public boolean test(Gloss g, int start, int end, ExtraInfoAccess cis) {
		//the last character of the span, lower cased, must be in the set
		char charToTest = CharacterMapper.toLowerCase(cis.getCharacterIterator().setIndex(end-1));
		return negated ^ (toMatch.indexOf(charToTest) >= 0);
	}

	/**
	 * Returns string representation.
	 */
	@Override public String toString() {
		return (negated ? "~" : "") + "ends_in(" + toMatch + ")";
	}

	/**
	 * Returns the logical negation of this atom.
	 */
	public DecompositionAtom negate() {
		return new DecompositionAtomEndsIn(this.toMatch, !this.negated);
	}

}
