/*
 * Tags one span of the document text with a mapping-based tagger. setCas stores the text. Each
 * invoke call copies the span into the tagger and sets one annotation per kept token, carrying the
 * tag the interpreter makes from the token's best lemma entry. It then runs the tagger and hands
 * each result back through annotate. Tokens that start before the end of the last kept one are
 * marked skipped and annotated with null. The tagger is cleared after every call, so nothing
 * carries over to the next span.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.RawTagHandler;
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

/** Tags through the tag map of a mapping-based tagger jar; tags and glosses are plain strings. */
final class MethodMappingBased extends Method<String> {

	private final Tagger<String, String> _tagger;
	private final TokenInterpreter<String> _interpreter;
	private String _text;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	MethodMappingBased(URI uri, ULocale ulocale) throws IOException {
		super(uri, ulocale);
		_tagger = DLTTaggerFactory.newInstance().createTagger(DLTTaggerFactory.MAPPING_BASED);
		_tagger.open(uri.toURL());
		_handler = (TagHandler) new RawTagHandler();
		// The interpreter is built from the handler's type, so the handler has to be set first.
		_interpreter = TokenInterpreterFactory.newInstance().createInterpreter(ulocale.getLanguage(), _handler.getType());
	}

	@Override
	public void setCas(CAS cas, String text) {
		_text = text;
	}

	@Override
	public void invoke(int beginIndex, int endIndex, Iterable<LexicalToken> tokens) throws DLTException {
		try {
			// Token offsets are document offsets, but the tagger sees only the span, so each
			// offset is shifted by beginIndex below.
			_tagger.setText(_text.substring(beginIndex, endIndex));
			int tail = 0;
			for (LexicalToken token : tokens) {
				if (token._begin < tail) {
					token._isSkipped = true;
					continue;
				}
				_tagger.setAnnotation(token._begin - beginIndex, token._end - beginIndex, toTag(token, _tagger.isEmpty()));
				tail = token._end;
			}
			_tagger.process();

			Iterator<Token<String, String>> iterator = _tagger.iterator();
			for (LexicalToken token : tokens) {
				if (token._isSkipped) {
					annotate(token, null);
					continue;
				}
				// Relies on the tagger yielding one token per annotation, in order; skipped tokens
				// set no annotation and so take no result.
				Token<String, String> tagged = iterator.next();
				annotate(token, (tagged.getTag() != null) ? tagged.getTag() : tagged.getGloss());
			}
		} finally {
			_tagger.clear();
		}
	}

	/** From the text alone, or from the first lemma entry. */
	private String toTag(LexicalToken token, boolean first) {
		if (token.isEmpty())
			return _interpreter.toTag(_text, token._begin, token._end);
		LemmaEntry entry = token.getFirst();
		String tag = _interpreter.toTag(_text, token._begin, token._end, entry._pos, entry._extPos, entry._morphBitMasks, entry._morphBitMasks.length, first);
		entry._tag = tag;
		return tag;
	}
}
