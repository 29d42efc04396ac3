package com.ibm.dltj.uima_annotator.lex_analysis;

import java.util.Comparator;
import java.util.Locale;

/**
 * What is kept of a token's lemma entries once the tag has moved the matching one to the front
 * (the PostLemmaEntryHandling setting).
 */
public enum LemmaEntryFilter implements Comparator<LemmaEntry> {

	/** Keep the first entry only. */
	BEST_ONLY {
		@Override
		public void filter(LexicalToken token) {
			token.clear();
			token.commitItem();
		}

		@Override
		public int compare(LemmaEntry e1, LemmaEntry e2) {
			return 0;
		}
	},

	/** Keep one entry per lemma and part of speech. */
	UNIQUE_LEMMA_STRING_AND_POS {
		@Override
		public int compare(LemmaEntry e1, LemmaEntry e2) {
			return (e1._pos != e2._pos) ? e1._pos - e2._pos : compareLemmas(e1, e2);
		}
	},

	/** Keep one entry per lemma. */
	UNIQUE_LEMMA_STRING {
		@Override
		public int compare(LemmaEntry e1, LemmaEntry e2) {
			return compareLemmas(e1, e2);
		}
	};

	/** Drops the entries this filter does not keep; the first entry stays first. */
	public void filter(LexicalToken token) {
		token.removeDuplicates(this);
	}

	/** A null lemma sorts after the others. */
	static int compareLemmas(LemmaEntry e1, LemmaEntry e2) {
		if (e1._lemma == null) {
			return (e2._lemma == null) ? 0 : 1;
		}
		return (e2._lemma == null) ? -1 : e1._lemma.compareTo(e2._lemma);
	}

	/** The filter named by a configuration value, in any case; an unknown name throws IllegalArgumentException. */
	public static LemmaEntryFilter parse(String name) {
		return valueOf(name.trim().toUpperCase(Locale.ROOT));
	}
}
