/*
 * Special trellis node kinds, each mapped by toReservedWord to a reserved dictionary word.
 * Defaults in the enum body make every kind optional except LAST_EPSILON, give a padding-gram
 * fallback gloss, use the reserved word as the alternative, and skip normalization; constants
 * override only what differs. Only NUMBER, ALNUM_DATE and HAN_DATE produce normalized text,
 * through the supplied HanNormalizer.
 */
package com.ibm.dltj.trellis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.util.HanNormalizer;

import java.text.CharacterIterator;

public enum TrellisPayload {

	/**
	 * Unknown norm value
	 */
	UNKNOWN() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHIGO__";
		}
	},

	/**
	 * Arabic or Chinese Numeral
	 */
	NUMBER() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
		}

		@Override
		public String normalizeWithPrefix(HanNormalizer hn, CharacterIterator iter, int iStart, int length) {
			// Calls plain normalize with mode 1, while the two date kinds call normalizeWithPrefix
			// with modes 2 and 3.
			return hn.normalize(iter, iStart, length, 1);
		}
	},

	/**
	 * Alphanumeric Date
	 */
	ALNUM_DATE() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
		}

		@Override
		public String normalizeWithPrefix(HanNormalizer hn, CharacterIterator iter, int iStart, int length) {
			return hn.normalizeWithPrefix(iter, iStart, length, 2);
		}
	},

	/**
	 * Han-numeric Date
	 */
	HAN_DATE() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
		}

		@Override
		public String normalizeWithPrefix(HanNormalizer hn, CharacterIterator iter, int iStart, int length) {
			return hn.normalizeWithPrefix(iter, iStart, length, 3);
		}
	},

	/**
	 * Shares the numeral reserved word but keeps the default null normalization.
	 */
	NUMBER_NON_NORM() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
		}
	},

	UNKNOWN_PROPER_NOUN() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHI_KOYUU_MEISHI__";
		}
	},

	PROPER_NOUN() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHIGO__";
		}

		// The only kind whose alternative differs from its reserved word: it yields the
		// unknown-proper-noun word.
		@Override public String toAlternative() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHI_KOYUU_MEISHI__";
		}
	},

	PADDING() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_7_JAPANESE_PADDING__";
		}
	},

	LAST_EPSILON() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_LAST_EPSILON__";
		}

		// The only kind reported as not optional.
		@Override public boolean isOptional() {
			return false;
		}
	},

	DECOMP_KATAKANA() {
		@Override public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_7_JAPANESE_DECOMP_KATAKANA__";
		}

		// Returns null, so this kind gets no fallback gloss.
		@Override public GlossCollection getFallbackGloss() throws DLTException {
			return null;
		}
	} ;

	static String getCopyright () {
		return "\n\n(C) Copyright Example Labs 2003, 2013.\n\n";
	}

	/**
	 *
	 * @return reserved word associate with this instance
	 */
	public abstract String toReservedWord ();

	public boolean isOptional () {
		return true;
	}

	public GlossCollection getFallbackGloss () throws DLTException {
		// Builds a new collection on each call, wrapping a single JaGramSetGloss over a new
		// padding matrix.
		return new GlossCollection(new MidGloss(new Gloss[] {
				new JaGramSetGloss (PaddingMatrix.newInstance())
		}));
	}

	public String toAlternative () {
		return toReservedWord();
	}

	public String normalizeWithPrefix (HanNormalizer hn, CharacterIterator iter, int iStart, int length) {
		// Null means the kind is not normalized.
		return null;
	}
}
