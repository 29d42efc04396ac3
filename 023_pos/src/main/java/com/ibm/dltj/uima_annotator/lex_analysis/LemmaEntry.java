package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.util.ArrayUtils;
import com.ibm.dltj.util.ListBase;

/** One reading of a {@link LexicalToken}: lemma, part of speech and grammar masks. */
public class LemmaEntry extends ListBase<LemmaEntry> {

	/** the lemma */
	public String _lemma;

	/** part of speech, numeric code */
	public int _pos;

	/** extended part of speech */
	public int _extPos;

	/** morphological bit masks */
	public int[] _morphBitMasks = ArrayUtils.EMPTY_INT_ARRAY;

	/** the tag the method computed for this reading, or null */
	public Object _tag;

	@Override
	public LemmaEntry createNew() {
		return new LemmaEntry();
	}

	@Override
	public void reset() {
		_lemma = null;
		_pos = 0;
		_extPos = 0;
		_morphBitMasks = ArrayUtils.EMPTY_INT_ARRAY;
		_tag = null;
	}
}
