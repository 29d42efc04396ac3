package com.ibm.dltj;

import com.ibm.dltj.gloss.CatNameGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GlossPool;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ParsingStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Scores languages over a text: each dictionary gloss that carries a language name and a weight
 * adds that weight to the language's guess. Unmatched tokens count as votes for unknown simple or
 * complex text, which are used when no language qualifies.
 */
final class UniLexAnalyzerC extends UniLexAnalyzerEu {

	static String getCopyright() {
		return "\n\n" + "(C) Copyright Sample Works 2003, 2010." + "\n\n";
	}

	/** enable trace */
	final private static boolean DEBUG = "1".equals(System.getProperty("dlt.log.doOutput"));

	// language names reported when no language is recognized:
	// unknown simple text languages or unknown complex text languages
	private final static String UNKNOWN_SIMPLE_TEXT_LANG = "STL";
	private final static String UNKNOWN_COMPLEX_TEXT_LANG = "CTL";

	/**
	 * These values are bits tested against each gloss's BOFA in processMatches, so a gloss can
	 * belong to several conditions. With 0, nothing is scored.
	 */
	private int matchCondition; // 0: none, 1: standard, 2: unknown, 8: reverse

	/**
	 * Exists only when DEBUG is set, so every use sits behind a DEBUG check.
	 */
	private StringBuilder logsb;

	/**
	 * Language name to its guess.
	 */
	private TreeMap<String, LanguageGuess> lmap;

	/**
	 * The counter for unknown complex text language.
	 */
	private int unkCTLvotes;

	/**
	 * The counter for unknown simple text language.
	 */
	private int unkSTLvotes;

	/**
	 * How many tokens we have processed so far.
	 */
	private int tokenCount = 0;

	/**
	 * How many characters we have processed so far.
	 */
	private int characterCount = 0;

	/**
	 * The number of characters of the text to examine.
	 */
	private int upperLimit = 0;

	/**
	 * Maximum number of characters to examine as an alternative to
	 * upperLimit.
	 */
	private int maxCharsToExamine = -1;

	/**
	 * Get the maximum number of characters to examine as an alternative to
	 * upperLimit.
	 *
	 * @return maxCharsToExamine
	 */
	int getMaxCharsToExamine() {
		return this.maxCharsToExamine;
	}

	/**
	 * Set the maximum number of characters to examine as an alternative to
	 * upperLimit.
	 */
	void setMaxCharsToExamine(final int maxCharsToExamine) {
		this.maxCharsToExamine = maxCharsToExamine;
	}

	/**
	 * Percentage tolerance within which the runner-up's normalized score
	 * counts as a tie with the top one, so that the runner-up is also marked
	 * confident. Set this parameter with -1 if the runner-up should always
	 * lose.
	 */
	private int tieDelta = -1;

	/**
	 * Get the current tie-delta tolerance.
	 *
	 * @return the current setting
	 */
	int getTieDelta() {
		return tieDelta;
	}

	/**
	 * Set the value to be used as a tie-delta tolerance. If the normalized
	 * score of the runner-up is within this percentage of the top one, the
	 * runner-up is also marked confident. Set this parameter with -1 if the
	 * runner-up should always lose.
	 *
	 * @param extraDelta
	 *            the value to be set
	 */
	void setTieDelta(final int extraDelta) {
		tieDelta = extraDelta;
	}

	/**
	 * The flag to collect the result even if everything is unknown
	 */
	private boolean doUnk = true;

	/**
	 * When false, the result keeps every guess with a nonzero score and skips the per-language
	 * confidence test.
	 */
	void doUnknown(boolean flag) {
		doUnk = flag;
	}

	/**
	 * To know the confidence threshold factor for the language.
	 * @param language name
	 * @return the factor or -1 when not found for the language
	 */
	int getConfidenceThreshold(final  String language) {
		if (lmap.containsKey(language)) {
			return lmap.get(language).getConfThres();
		} else {
			return -1;
		}
	}

	/**
	 * To change the confidence threshold factor for the language by user
	 * program.
	 *
	 * @param language name
	 * @param factor for setting
	 * @return the old value or -1 when not found for the language
	 */
	int setConfidenceThreshold(final String language, final int factor) {
		// The change lives in lmap, which open() rebuilds, so it is lost on the next open().
		if (lmap.containsKey(language)) {
			LanguageGuess guess = lmap.get(language);
			final int currentFactor = guess.getConfThres();
			guess.setConfThres(factor);
			return currentFactor;
		} else {
			return -1;
		}
	}

	/**
	 * To know the normalization factor for the language.
	 * @param language name
	 * @return the factor or -1 when not found for the language
	 */
	int getNormFactor(final String language) {
		if (lmap.containsKey(language)) {
			return lmap.get(language).getNormFactor();
		} else {
			return -1;
		}
	}

	/**
	 * To change the normalization factor for the language by user program.
	 *
	 * @param language name
	 * @param factor to be set
	 * @return the old value or -1 when not found for the language
	 */
	int setNormFactor(final String language, final int factor) {
		if (lmap.containsKey(language)) {
			LanguageGuess guess = lmap.get(language);
			final int currentFactor = guess.getNormFactor();
			guess.setNormFactor(factor);
			return currentFactor;
		} else {
			return -1;
		}
	}

	/**
	 * Creates the analyzer for the given locale.
	 *
	 * @param locString
	 *            locale name.
	 * @throws DLTException
	 */
	UniLexAnalyzerC(final String locString) throws DLTException {
		super(locString);
	}

	/**
	 * Initializes the dictionary requiring parameters.
	 * @param dicts the dictionary array
	 * @param decompOpts the options for the operation
	 * @param breakOpts
	 * @param localeOpts
	 * @throws DLTException
	 */
	@Override
	public void open(final Dictionary[] dicts, final int decompOpts,
			final int breakOpts, final int localeOpts) throws DLTException {
		super.open(dicts,  decompOpts,  breakOpts,  localeOpts);
		// A fresh map on every open drops any thresholds or factors set by the caller earlier.
		lmap = new TreeMap<String, LanguageGuess>();
		for (int i = 0; i < morphoSyntax.dictionaries.length; ++i) {
			// pool 19 holds the language names
			GlossPool pool = morphoSyntax.dictionaries[i].getPoolByNumber(GlossTypes.TYPE_CATNAME);
			if (pool == null) {
				// there's no such pool in current dictionary
				continue;
			}
			Iterator<? extends Gloss> glossIter = pool.getGlossIterator();
			while (glossIter.hasNext()) {
				// The cast assumes pool 19 holds only CatNameGloss entries; anything else throws
				// ClassCastException.
				CatNameGloss gloss = (CatNameGloss) glossIter.next();
				LanguageGuess guess = new LanguageGuess(gloss.value, 0, 0);
				// Keyed by language name, so a name found in several dictionaries keeps only the
				// last guess.
				lmap.put(guess.getLanguage(), guess);
			}
		}
		// at this point we have lmap set with names
		loadTable(CONF_THRES_TABLE);
		loadTable(NORM_FACTOR_TABLE);
		if (DEBUG) {
			logsb = new StringBuilder(256);
		}
	}

	private static final int CONF_THRES_TABLE = 1;
	private static final int NORM_FACTOR_TABLE = 2;

	private int loadTable(final int table) {
		CharacterIterator chit = null;
		if (CONF_THRES_TABLE == table) {
			chit = new StringCharacterIterator("jfrost_confThres4Lang");
		} else if (NORM_FACTOR_TABLE == table) {
			chit = new StringCharacterIterator("jfrost_NormFactor4Lang");
		} else {
			return -1;
		}
		for (int i = 0; i < morphoSyntax.dictionaries.length; ++i) {
			// Cleared before each lookup so results from the previous dictionary don't mix in.
			morphoSyntax.matches.clear();
			chit.first();
			morphoSyntax.dictionaries[i].lookupLongest(chit, morphoSyntax.matches);
			GlossCollection gc[] = morphoSyntax.matches.gloss;
			// The key must match in full. A dictionary without it ends the load with 0, and later
			// dictionaries are not read.
			if (morphoSyntax.matches.getMaxIndex() != chit.getEndIndex()) {
				return 0;
			}
			// The last match entry (mpos - 1) holds the glosses for the whole key.
			Iterator<Gloss> itGlossInGloss = gc[morphoSyntax.matches.mpos - 1].iterator();
			while (itGlossInGloss.hasNext()) {
				final Gloss gg = itGlossInGloss.next();
				if (gg instanceof MidGloss) {
					CatNameGloss cnGloss = ((MidGloss) gg).getGloss(CatNameGloss.class);
					IntegerGloss iGloss = ((MidGloss) gg).getGloss(IntegerGloss.class);
					// Looked up by name in lmap, so only languages named in pool 19 receive a
					// value.
					LanguageGuess guess = lmap.get(cnGloss.value);
					if (CONF_THRES_TABLE == table) {
						guess.setConfThres(iGloss.weight);
					} else if (NORM_FACTOR_TABLE == table) {
						guess.setNormFactor(iGloss.weight);
					}
				} else {
					continue;
				}
			}
		}
		morphoSyntax.matches.clear();
		return 1;
	}

	/**
	 * Resets the language-token scores in the component for the next
	 * processing.
	 */
	public void reset() {
		Iterator<LanguageGuess> i = lmap.values().iterator();
		while (i.hasNext()) {
			// Only scores are zeroed; thresholds and normalization factors are kept.
			i.next().setScore(0);
		}
		tokenCount = 0;
		characterCount = 0;
		upperLimit = 0;
		unkCTLvotes = 0;
		unkSTLvotes = 0;
	}

	/**
	 * Reclaims the storage for the cache and the hash list.
	 */
	public void close() throws DLTException {
		// lmap is null if close() comes before open().
		if (lmap != null) {
			lmap.clear();
		}
		super.close();
	}

	/**
	 * Perform reverse dictionary lookup from the current position.
	 *
	 * @return the number of matches on reverse dictionary lookup.
	 */
	protected int reverseDictLookup(final DictLookupPos dlp) {
		// multi-dictionary iteration requires to set the index as if Unicode
		// decomposition has not taken place
		final int origIdx = characterIterator.getIndex();
		for (; dlp.dictIdx < morphoSyntax.dictionaries.length; ++dlp.dictIdx) {
			// multi-dictionary iteration requires to set the index as if
			// Unicode decomposition has not taken place
			characterIterator.setIndex(origIdx);
			morphoSyntax.dictionaries[dlp.dictIdx].lookupLongestReversed(characterIterator, morphoSyntax.matches);
			// With cmPolicy 1, the first dictionary that matches ends the search. dictIdx is
			// advanced by hand because break skips the loop's increment, so a later call resumes
			// at the next dictionary.
			if (morphoSyntax.matches.getNumMatches() != 0 && morphoSyntax.cmPolicy == 1) {
				// we got a match and we're done
				++dlp.dictIdx;
				break;
			}
		}
		return morphoSyntax.matches.getNumMatches();
	}

	private void updateCounter(final int startInx, final int endInx) {
		++tokenCount;
		characterCount += endInx - startInx;
		if (DEBUG) {
			memcpy(logsb, characterIterator, startInx, endInx);
		}
	}

	/**
	 * Process the entire text in iterator. Invokes productions as necessary
	 * from within.
	 * @param iterator the text to analyze
	 * @return the processed result
	 */
	public ParsingStream doProcessText(
			final CharacterIterator iterator) throws DLTException {
		// Scores and counters start from zero for each text.
		reset();
		upperLimit = iterator.getEndIndex();
		// A cap of 0 or less means no cap. Example: a 5000-character text with maxCharsToExamine
		// 1000 gives upperLimit 1000.
		if (maxCharsToExamine > 0 && maxCharsToExamine < upperLimit) {
			upperLimit = maxCharsToExamine;
		}
		return super.doProcessText(iterator);
	}

	/**
	 * Checks if current running has exceeded max-chars, in order to stop
	 * processing.
	 * @return whether to perform dictLookup
	 */
	protected boolean doDictLookup() {
		boolean doDictLookup = super.doDictLookup();
		// The test is strictly greater, so the token that crosses the limit is still counted.
		// Example: limit 100, count 98, a 5-character token brings it to 103, and only the next
		// check stops. Moving startIndex to the end skips the rest of the text.
		if (characterCount > upperLimit) {
			doDictLookup = false;
			startIndex = characterIterator.getEndIndex();
		}

		return doDictLookup;
	}

	/**
	 * In additional to the super, adds tokens and characters to the counters.
	 */
	protected void decomposeAndPost() {
		// Counted before super posts the token, over the span from startIndex to the end of the
		// longest match.
		updateCounter(startIndex, morphoSyntax.matches.getMaxIndex());
		super.decomposeAndPost();
	}

	/**
	 * Insert a glossary for the specified token class type.
	 * @param startIndex first character in the range
	 * @param currentIndex one past last character in the range.
	 * @param tcGloss the matched token class type.
	 */
	@Override
	protected void insertTokenClassGloss(final int startIndex,
			final int currentIndex, final TokenClassGloss tcGloss) {
		if (tcGloss.is(452)) {
			// character counts need to be updated here in order to cope with text such as
			// +++++++++++++++++++++
			updateCounter(startIndex, currentIndex);
			if (isComplexText(tcGloss))
				{++unkCTLvotes;}
			else
				{++unkSTLvotes;}
		}
		super.insertTokenClassGloss(startIndex, currentIndex, tcGloss);
	}

	private boolean isComplexText(final TokenClassGloss tcGloss) {
		final int tcci = tcGloss.getBestClass();
		// token classes 300 to 330 are complex text
		if (tcci >= 300 && tcci <= 330) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Override default method to insert unknown DLT to Document, falling back
	 * to a reverse dictionary lookup when there are no matches.
	 */
	protected final void insertUnknown(int closePos, int firstPos, final int length) {
		if (morphoSyntax.matches.mpos > 0) {
			// no problem: we got matches. operate on them.
			matchCondition = 2;
			// Bit 2 is set only for this call, so glosses scored through insertParsedGloss count
			// as unknown-condition matches.
			insertGlosses(closePos);
			matchCondition = 0;
		} else {
			dictPos.dictIdx = 0;
			morphoSyntax.matches.clear();
			morphoSyntax.matches.setMaxIndex(Integer.MAX_VALUE);
			// The reverse lookup starts over from the first dictionary at firstPos, with an empty
			// match list.
			characterIterator.setIndex(firstPos);
			if (reverseDictLookup(dictPos) > 0) {
				// TODO: shall modify reverseDictLookup
				// such that a match has the reversed
				// index information!
				matchCondition = 8;
				// if this match covers what we
				// originally would have matched.
				if (startIndex < morphoSyntax.matches.index[morphoSyntax.matches.mpos - 1]) {
					insertGlosses(startIndex);
				}
				matchCondition = 0;
			}
			// The reverse lookup moved the iterator; the position is restored for the caller.
			characterIterator.setIndex(firstPos);
		}
	}

	/**
	 * Insert an unknown word token to the end of the DLTDocument returned by
	 * processText. This method is called if dictionary lookup produced no
	 * results. Here the existing matches are scored as unknown, or else a
	 * reverse dictionary lookup is tried.
	 * @param closePos position passed on to insertGlosses when there are matches
	 * @param firstPos position the reverse lookup starts from
	 * @param length the length of the unknown text
	 */
	protected final void insertUnknownWord(int closePos, int firstPos, final int length) {
		if (morphoSyntax.matches.mpos > 0) {
			// no problem: we got matches. operate on them.
			matchCondition = 2;
			insertGlosses(closePos);
			matchCondition = 0;
		} else {
			dictPos.dictIdx = 0;
			morphoSyntax.matches.clear();
			morphoSyntax.matches.setMaxIndex(Integer.MAX_VALUE);
			characterIterator.setIndex(firstPos);
			if (reverseDictLookup(dictPos) > 0) {
				// TODO: shall modify reverseDictLookup
				// such that a match has the reversed
				// index information!
				matchCondition = 8;
				// if this match covers what we
				// originally would have matched.
				if (startIndex < morphoSyntax.matches.index[morphoSyntax.matches.mpos - 1]) {
					insertGlosses(startIndex);
				}
				matchCondition = 0;
			}
			characterIterator.setIndex(firstPos);
		}
	}

	/**
	 * If the matchCondition is not activated, either the standard insertGlosses
	 * method activates its own branches, or this code, in process of unknown
	 * lengths, need to activate it.
	 */
	protected final void insertParsedGloss(final int startIndex, final int currentIndex, final GlossCollection glossCollection) {
		// A plain lookup arrives with 0 and is scored as standard (bit 1). The unknown paths set 2
		// or 8 beforehand. Resetting to 0 afterwards limits any condition to a single call.
		if (matchCondition == 0) {
			// this sets the standard matchCondition in case everything worked
			// w/o this call being made from unknown processing.
			matchCondition = 1;
		}
		processMatches(startIndex, currentIndex, glossCollection);
		matchCondition = 0;
	}

	/**
	 * Score the words with glosses depending on the match condition.
	 *
	 * @param startIndex
	 *            is the start position of the token.
	 * @param currentIndex
	 *            is the end position of the token.
	 */
	private final void processMatches(final int startIndex, final int currentIndex, final GlossCollection glossCollection) {
		// Set only when a gloss was scored, so the log is printed only for tokens that changed a
		// score.
		boolean doDebug = false;
		Iterator<Gloss> itGlossInGloss = glossCollection.iterator();
		while (itGlossInGloss.hasNext()) {
			final Gloss gg = itGlossInGloss.next();
			if (gg instanceof MidGloss) {
				FeatureSetGloss featureGloss = ((MidGloss) gg).getFeatureGloss();
				if (featureGloss == null) {
					continue;
				}
				// get BOFA
				final int theBofa = featureGloss.getBOFA();
				// skip if zero or doesn't match
				if (matchCondition == 0 || 0 == (theBofa & matchCondition)) {
					continue;
				}
				CatNameGloss cnGloss = ((MidGloss) gg).getGloss(CatNameGloss.class);
				IntegerGloss iGloss = ((MidGloss) gg).getGloss(IntegerGloss.class);
				if (cnGloss == null || iGloss == null) {
					continue;
				}

				// here we have the language and score
				LanguageGuess guess = lmap.get(cnGloss.value);
				// A language's score is the sum of the weights of all its matched glosses.
				guess.setScore(guess.getScore() + iGloss.weight);
				if (DEBUG) {
					doDebug = true;
					if (0 != (matchCondition & 8)) {
						logsb.append("[reverse]");
					}
					logsb.append("(" + cnGloss.value + "," + iGloss.weight + ")");
				}
			}
		}
		if (DEBUG && doDebug) {
			System.out.println(logsb.toString());
			// A non-empty dlt.debug.out names a file the log is appended to in UTF-8. Otherwise it
			// is only printed.
			String env = System.getProperty("dlt.debug.out", "");
			if (env.length() > 0) {
				OutputStreamWriter dbgos = null;
				try {
					dbgos = new OutputStreamWriter(new FileOutputStream(env, true), "utf-8");
					dbgos.write(logsb.toString());
					dbgos.write("\r\n");
					dbgos.flush();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} finally {
					if (dbgos != null) {
						try {
							dbgos.close();
						} catch (IOException e) {
							// ignored
						}
					}
				}
			} // else: no output but display only
		}
	}

	/**
	 * Never returns an empty array. If nothing qualifies, a single STL or CTL guess with
	 * confidence 1 is returned; otherwise guesses follow the set's order, and the first one is
	 * marked confident.
	 */
	LanguageGuess[] getClassificationResult() {
		LanguageGuess[] retAry = null;
		Collection<LanguageGuess> c = lmap.values();
		TreeSet<LanguageGuess> all = new TreeSet<LanguageGuess>();
		TreeSet<LanguageGuess> tset = new TreeSet<LanguageGuess>();

		all.addAll(c);

		if (!doUnk) {
			Iterator<LanguageGuess> it = all.iterator();
			while (it.hasNext()) {
				LanguageGuess tmp = it.next();
				// Stops at the first zero score, so no guess ordered after it is returned.
				if (tmp.getScore() == 0) {
					break;
				}
				tset.add(tmp);
			}
			if (tset.size() == 0) {
				retAry = new LanguageGuess[1];
				retAry[0] = new LanguageGuess(UNKNOWN_SIMPLE_TEXT_LANG, 0, 1);
				return retAry;
			}
		} else {
			// the flag is on in order to collect the result even if everything is unknown
			Iterator<LanguageGuess> it = all.iterator();
			while (it.hasNext()) {
				LanguageGuess tmp = it.next();
				if (tmp.getScore() == 0) {
					break;
				}
				if (tmp.isConfident4Tokens(tokenCount)) {
					tset.add(tmp);
				}
			}
			if (tset.size() == 0) {
				// filling an array of LanguageGuess
				retAry = new LanguageGuess[1];
				// A tie in votes goes to simple text.
				if (unkCTLvotes > unkSTLvotes) {
					retAry[0] = new LanguageGuess(UNKNOWN_COMPLEX_TEXT_LANG, unkCTLvotes, 1);
				} else { // still unknown, but let's put the best in case this was
					     // got stuck by a single special character
					retAry[0] = new LanguageGuess(UNKNOWN_SIMPLE_TEXT_LANG, unkSTLvotes, 1);
				}
				return retAry;
			}
		}
		int tsetsize = tset.size();
		if (tsetsize > 0) {
			Iterator<LanguageGuess> it2 = tset.iterator();
			retAry = new LanguageGuess[tsetsize];
			int index = 0;
			while (it2.hasNext()) {
				LanguageGuess tmp = it2.next();
				retAry[index++] = tmp;
			}
			retAry[0].setConfidence(1);
			// the runner-up is also confident when its normalized score is
			// within tieDelta percent of the top one; -1 means the runner-up
			// always loses.
			if (tieDelta != -1 && tsetsize > 1) { // ready for runners
				long T = retAry[0].getNormalizedScore();
				long T2nd = retAry[1].getNormalizedScore();
				// Example: top 110, runner-up 100: (110 - 100) / 100 * 100 = 10 %, so a tieDelta
				// of 15 also marks the runner-up confident, while a tieDelta of 10 does not.
				if ((double) (T - T2nd) / T2nd * 100.0 < tieDelta) {
					retAry[1].setConfidence(1);
				}
			} // else, no score adjustments
		} // else retAry remains null
		return retAry;
	}
}
