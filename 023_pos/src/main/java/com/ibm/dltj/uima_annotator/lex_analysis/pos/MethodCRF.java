package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.cache.ConcurrentFileMemoizer;
import com.ibm.dltj.common.cache.ConcurrentMemoizer;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.CRFTagger;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;
import com.ibm.dltj.tagger.feature.POSTag;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.RawTagHandler;
import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.uima_annotator.entity_analysis.CASFeatureTable;
import com.ibm.dltj.uima_annotator.lex_analysis.LemmaEntry;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.icu.util.ULocale;
import com.ibm.langware.annotator.Messages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.apache.uima.cas.CAS;

/**
 * Tags tokens with a conditional random field model. Dictionaries are looked up in a static cache
 * keyed by their URI.
 */
final class MethodCRF <T> extends Method<T> {

	/** cache of the CRF dictionaries by their location */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@NonNull private static final ConcurrentMemoizer<URI, CRFDictionary> DICTIONARY_CACHE = (ConcurrentMemoizer) new ConcurrentFileMemoizer();

	/** CRF tagger */
	private final CRFTagger          _tagger;

	/** the CRF dictionary */
	private final CRFDictionary      _dic;

	/** this table is used to extract CAS features and apply these to the CRF engine */
	private final CASFeatureTable    _table;

	/**
	 * instantiate a method to analyze parts-of-speech on a stream of lexical tokens in a document
	 *
	 * @param uri used to locate the actual POS dictionary
	 * @param ulocale of the dictionary
	 * @throws DLTException when the dictionary cannot be instantiated
	 * @throws IOException when the dictionary cannot be loaded
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	MethodCRF (final @NonNull URI uri, final @NonNull ULocale ulocale)
	throws DLTException, IOException {
		super(uri, ulocale);

		// The super constructor checks uri only when assertions are enabled. Here a null uri
		// always fails, with FileNotFoundException.
		if (null == uri)
			throw new FileNotFoundException();

		// compute or retrieve the dictionary
		_dic = DICTIONARY_CACHE.get(uri, new Callable<CRFDictionary>() {
			@Override
			public CRFDictionary call() throws Exception {
				// Run by the cache to load a dictionary. The CONFIG message is logged only after
				// loading succeeds.
				CRFDictionary dic = CRFDictionary.newInstance(uri);

				if (_logger.isLoggable(Level.CONFIG))
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("LanguageDictionaries__Loading_Frost_dictionary__CONFIG", uri));

				return dic;
			}
		});

		_tagger = new CRFTagger(_dic);
		_table = CASFeatureTable.newInstance(_dic);

		_table.setHandler(_dic.getFeatureHandlerList());

		Class<?> labelClass = _dic.getLabelClass();

		// determine the interpretation of the labels based on their class
		// if there are no classes (no serialized labels)
		if (labelClass == null) {
			// Without a serialized label class, the enum is inferred from the user labels.
			List<String> labels = _dic.getLabelSet().getUserLabels();

			// An enum fits only if it has exactly two values beyond the user labels and contains
			// all of them: a 47-value enum needs 45 user labels. PennTag is tried first, so it
			// wins when both enums fit.
			if (labels.size()+2 == PennTag.values().length && PennTag.containsAll(labels))
				labelClass = PennTag.class;
			else if (labels.size()+2 == SimplifiedTag.values().length && SimplifiedTag.containsAll(labels))
				labelClass = SimplifiedTag.class;
		}

		// Every other case, including a non-enum label class, falls back to raw string tags.
		if (labelClass != null && Enum.class.isAssignableFrom(labelClass)) {
			_handler = (TagHandler<T>) new DefaultTagHandler((Class) labelClass);
		} else {
			// "__nil__" here is the same null label that invoke maps to the unknown tag.
			_handler = (TagHandler<T>) new RawTagHandler("__state__", "__state__", "__nil__", null);
		}

		// validate object construction
		assert null != _tagger;
		assert null != _handler;
		assert null != _dic;
		assert null != _table;
	}

	/**
	 * establish the updated cas reference
	 *
	 * @param cas the common-analysis-structure
	 * @param reference the new text of the document to be processed
	 */
	@Override
	public void setCas(@NonNull CAS cas, @NonNull String reference) {
		_table.setCas(cas, reference);
	}
	/**
	 * invoke the tagger algorithm on the given {@link LexicalToken}s and write back the
	 * resulting part-of-speech tags
	 * @param beginIndex chunk region
	 * @param endIndex chunk region
	 */
	@Override
	public final void invoke(final int beginIndex, final int endIndex, final @NonNull Iterable<LexicalToken> tokens) throws DLTException {
			try {
				// Holds the end offset of the last token added. A token starting before it
				// overlaps that token and is skipped: after [0,5), a token at [3,8) is skipped
				// because 3 < 5.
				int tail = 0;

				// load the table with the features from the candidate tokens
				for (LexicalToken token : tokens) {

					// tokens are first added to the table...
					// we skip tokens having a 'begin' offset that is less than
					// the last token's end
					if (token._begin < tail) {
						// This flag tells the write-back loop that the token has no row in the
						// table.
						token._isSkipped = true;
						continue;
					}

					_table.addToken(token);

					tail = token._end;
				}

				// invoke the engine to execute the tagging algorithm
				_tagger.process(_table);

				// write back the results from the tagger
				int index = 0;

				// This second pass must see the same tokens in the same order as the first. Index
				// counts only unskipped tokens, so it stays aligned with the table rows.
				for (LexicalToken token : tokens) {

					// skipped tokens were not processed by the engine and receive no tag
					if (token._isSkipped) {
						// A null tag returns at once, so the token's existing tag and lemma order
						// are kept.
						annotate(token, null);
						continue;
					}

					// get the label from the table as character data
					CharSequence label = _table.getLabel(index++);

					// determine the POS tag from the CharSequence
					// depending on whether the character data matches the null-tag
					T tag =  ("__nil__".equals(label)) ? _handler.getUnknownTag() : _handler.parse(label.toString());

					annotate(token, tag);
				}

				// Every row produced by the tagger has been written back to a token.
				assert index == _table.getRowSize();

			} finally {
				// Cleared even when tagging fails, so the next call starts with an empty table.
				_table.clear();
			}
	}

	/**
	 * based on the tag, locate the appropriate lemma-entry... returns -1 if no match is possible
	 * @param token the lexical token
	 * @param tag the tag
	 * @return -1 if no match was possible... no candidate will be moved to the start
	 */
	@Override
	protected final int seek(final @NonNull LexicalToken token, final @NonNull T tag) {

		int fallback = -1;

		// Tags that are not POSTag, such as raw string labels, never select a lemma entry.
		if (tag instanceof POSTag) {

			POSTag posTag = (POSTag) tag;

			int index = 0;

			// The first entry whose pos matches exactly is returned at once. Otherwise the first
			// entry matching in the looser sense (second argument false) is kept as the fallback.
			for (LemmaEntry lemmaEntry = token.getFirst(); lemmaEntry != token.getLast(); lemmaEntry = lemmaEntry.getNext()) {
				// for each pos (including the options) we determine that it
				// at least equals or includes that tag
				if (posTag.matches(lemmaEntry._pos))
					return index;

				// if we have no fallback yet, then lets search for all tags that are
				// options of the matching tag
				if (fallback < 0 && posTag.matches(lemmaEntry._pos, false))
					fallback = index;

				index++;
			}

		}

		// Stays -1 when no entry matched in either sense.
		return fallback;
	}

}
