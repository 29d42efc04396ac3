package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.util.PooledListHandler;

/**
 * A token as the part-of-speech methods see it: its span, its lemma entries (the best one first)
 * and the tag the method gives it. 004's TokenInfo carries the same for the lexical analyser.
 */
public class LexicalToken extends PooledListHandler<LemmaEntry, LexicalToken> {

	/** start of the token */
	public int _begin;

	/** end of the token */
	public int _end;

	/** set when the method left the token out (it overlaps the token before) */
	public boolean _isSkipped;

	/** the part-of-speech tag, or null */
	public String _posTag;

	/** the token's annotation in the CAS; valid addresses start at 1 */
	public int _addr;

	/** An empty token; its first lemma entry is the list's spare. */
	public LexicalToken() {
		super(new LemmaEntry());
	}

	@Override
	public LexicalToken createNew() {
		return new LexicalToken();
	}

	/** The end marker of the lemma entries: the entry after the last committed one. */
	public LemmaEntry getLast() {
		return getCurItem();
	}
}
