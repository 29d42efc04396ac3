/*
 * Tags one span with the unsupervised rule-based tagger. invoke sets one annotation per kept
 * token, framed by the handler's start tag at offset 0 and its final tag at the end of the last
 * kept token. It runs the tagger, reads the results back in token order and annotates skipped,
 * overlapping tokens with null. A token with several lemma entries offers the compound of their
 * tags. seek maps the chosen tag back to an entry through the tags that toTag stored on the
 * entries.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.CompoundTag;
import com.ibm.dltj.tagger.feature.CompoundTagFactory;
import com.ibm.dltj.tagger.feature.POSTag;
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.tagger.impl.DLTTaggerFactory;
import com.ibm.dltj.tagger.interpreter.TokenInterpreter;
import com.ibm.dltj.tagger.interpreter.TokenInterpreterFactory;
import com.ibm.dltj.uima_annotator.lex_analysis.LemmaEntry;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import org.apache.uima.cas.CAS;

/**
 * Tags with the unsupervised rule-based tagger of a tagger jar; a token with several lemma
 * entries is offered the compound of their tags.
 */
final class MethodRuleBased extends Method<Tag> {

	private final Tagger<Tag, Tag> _tagger;
	private final TokenInterpreter<Tag> _interpreter;
	private final CompoundTagFactory<? extends Enum<?>> _tagFactory;
	private String _text;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	MethodRuleBased(URI uri, ULocale ulocale) throws IOException {
		super(uri, ulocale);
		_tagger = DLTTaggerFactory.newInstance().createTagger(DLTTaggerFactory.UNSUPERVISED_RULE_BASED);
		_tagger.open(uri.toURL());
		// The tag handler comes from the opened tagger, so open must run first; the interpreter
		// and the tag factory are then both built from its tag type.
		_handler = (TagHandler<Tag>) _tagger.getFeature("com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler");
		_interpreter = TokenInterpreterFactory.newInstance().createInterpreter(ulocale.getLanguage(), _handler.getType());
		_tagFactory = CompoundTagFactory.newInstance((Class) _handler.getType());
	}

	@Override
	public void setCas(CAS cas, String text) {
		_text = text;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void invoke(int beginIndex, int endIndex, Iterable<LexicalToken> tokens) throws DLTException {
		try {
			_tagger.setText(_text.substring(beginIndex, endIndex));
			((Tagger) _tagger).setAnnotation(0, 0, _handler.getStartTag());
			int tail = 0;
			// The start annotation is set before any token, so the first kept token is tracked
			// with this flag.
			boolean first = true;
			for (LexicalToken token : tokens) {
				// Example: for tokens [0,3], [2,5], [4,8], tail is 3 after the first; [2,5] starts
				// at 2 < 3 and is skipped, while [4,8] is kept.
				if (token._begin < tail) {
					token._isSkipped = true;
					continue;
				}
				_tagger.setAnnotation(token._begin - beginIndex, token._end - beginIndex, toTag(token, first));
				first = false;
				tail = token._end;
			}
			((Tagger) _tagger).setAnnotation(tail - beginIndex, tail - beginIndex, _handler.getFinalTag());
			_tagger.process();

			Iterator<Token<Tag, Tag>> iterator = _tagger.iterator();
			iterator.next(); // the start tag
			for (LexicalToken token : tokens) {
				if (token._isSkipped) {
					annotate(token, null);
					continue;
				}
				Token<Tag, Tag> tagged = iterator.next();
				annotate(token, (tagged.getTag() != null) ? tagged.getTag() : tagged.getGloss());
			}
		} finally {
			_tagger.clear();
		}
	}

	/** The entry whose own tag holds the chosen one, else the first the tag matches loosely. */
	@Override
	protected int seek(LexicalToken token, Tag tag) {
		// First pass: only entries that received a tag in toTag can match, and the chosen tag is
		// looked for in each entry's own tag.
		int index = 0;
		for (LemmaEntry entry : token) {
			if (entry._tag != null && _handler.contains((Tag) entry._tag, tag))
				return index;
			index++;
		}
		// The second pass matches only when the tag is a POSTag, testing it loosely against each
		// entry's plain part of speech; the result is -1 when neither pass finds an entry.
		index = 0;
		for (LemmaEntry entry : token) {
			if (tag instanceof POSTag && ((POSTag) tag).matches(entry._pos, false))
				return index;
			index++;
		}
		return -1;
	}

	/** The tag of a token from its text alone, from its one entry, or the compound of its entries' tags. */
	private Tag toTag(LexicalToken token, boolean first) {
		if (token.isEmpty())
			return _interpreter.toTag(_text, token._begin, token._end);
		if (token.size() == 1) {
			LemmaEntry entry = token.getFirst();
			Tag tag = _interpreter.toTag(_text, token._begin, token._end, entry._pos, entry._extPos, entry._morphBitMasks, entry._morphBitMasks.length, first);
			entry._tag = tag;
			return tag;
		}
		// Each entry keeps its own tag so that seek can find the one inside the compound that the
		// tagger picked.
		CompoundTag compound = _tagFactory.create();
		for (LemmaEntry entry : token) {
			Tag tag = _interpreter.toTag(_text, token._begin, token._end, entry._pos, entry._extPos, entry._morphBitMasks, entry._morphBitMasks.length, first);
			entry._tag = tag;
			compound.add(tag);
		}
		return compound;
	}
}
