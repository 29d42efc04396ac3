/*
 * Base for locale-specific lexical analyzers. A static factory picks a subclass by locale prefix,
 * and open builds a break iterator and opens the dictionaries. processText then runs a subclass's
 * doProcessText over a character iterator while the insert and mark helpers write tokens,
 * punctuation, sentence breakpoints and paragraph breakpoints into the current ParsingStream.
 * Dictionary lookups and mode settings go to the UniMorphoSyntax created in the constructor.
 * processText sets characterIterator and m_pLPS, which the helpers read along with inSentence and
 * isFirstWord, so the helpers only make sense during a processText call. processTextMW first wraps
 * the stream in multi-word parsers.
 */
package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.fst.MWUParser;
import com.ibm.dltj.parser.ClassificationMWUParsingStream;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.ClassificationMWUParsingStreamImpl;
import com.ibm.dltj.util.ReverseCharacterIterator;
import com.ibm.icu.text.RuleBasedBreakIterator;

import java.text.CharacterIterator;
import java.util.Locale;

/**
 * Abstract base class for all language processors.
 */
public abstract class UniLexAnalyzer implements UniLexAnalyzerConstants {
	protected String localeStr = null; // set by the constructor

	protected String brkLocaleStr = null;

	/**
	 * Set by word insertion and cleared by markSentence; markParagraph reads it to decide whether
	 * an open sentence needs a closing breakpoint.
	 */
	protected boolean inSentence;

	protected boolean isFirstWord = true;

	/**
	 * One-shot switch: the next insertParsedGloss passes 0 instead of 0xFFFF, then turns the
	 * switch off.
	 */
	protected boolean insertForMWDecorator = false;

	protected int caseOfPreviousToken;

	UniMorphoSyntax morphoSyntax = null;

	CharacterIterator characterIterator = null;

	RuleBasedBreakIterator breakIterator;

	public Session parentSession = null;

	ParsingStream m_pLPS;

	int hints;

	int flagSpec;

	public static final int OOV_SHORTWORD_THRESHOLD = 5;

	// bits in "decompFlags"
	public static final int DECOMP_LIKE_GERMAN = 0x01;

	protected int decompFlags;

	protected static final char SEPARATOR_HYPHEN = '-';

	/**
	 * Group id from startGroup, handed back to closeGroup; a second start before a close
	 * overwrites it.
	 */
	private int decompGroupN;

	protected String transliteratorRuleFile = null;

	private static final String SPELL_CHECK_LOCALE = "clitics";

	protected final BreakIteratorManager breakIteratorManager = new BreakIteratorManager();

	/**
	 * Returns a clone so callers can move it without shifting the analyzer's own iterator
	 * position.
	 */
	public CharacterIterator getSourceText() {
		return characterIterator != null ? (CharacterIterator) characterIterator.clone() : null;
	}

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

	public ParsingStream getParsingStream() {
		return m_pLPS;
	}

	public void setDecompFlag(int flag) {
		decompFlags |= flag;
	}

	/**
	 * Uses the analyzer locale as the break-rule locale too.
	 */
	protected UniLexAnalyzer(String localStr) throws DLTException {
		this(localStr, localStr);
	}

	protected RuleBasedBreakIterator constructBreakIterator(String nm) throws DLTException {
		return breakIteratorManager.constructBreakIterator(nm);
	}

	protected UniLexAnalyzer(String localStr, String brkstr) throws DLTException {
		this.morphoSyntax = UniMorphoSyntax.getMorphoSyntax(localStr, brkstr);
		this.localeStr = localStr;
		this.brkLocaleStr = brkstr;
	}

	public void setBreakIteratorByLocaleString(String locale) throws DLTException {
		// The construction method must be set before constructing, so the manager reads the
		// argument as a locale name (0) or a rule file (1); open keeps the resulting iterator
		// because it is then non-null.
		breakIteratorManager.setConstrMethod(0);
		breakIterator = constructBreakIterator(locale);
	}

	public void setBreakIteratorByFilename(String brkRuleFile) throws DLTException {
		breakIteratorManager.setConstrMethod(1);
		breakIterator = constructBreakIterator(brkRuleFile);
	}

	public void setProcessingMode(int mode) {
		morphoSyntax.setProcessingMode(mode);
	}

	public void setCaseStrictMode(boolean strict) {
		morphoSyntax.setCaseStrictMode(strict);
	}

	public void setGuessingMode(int mode) {
		morphoSyntax.setGuessingMode(mode);
	}

	public void setTransliteratorRuleByFilename(String rulesFilename) {
		this.transliteratorRuleFile = rulesFilename;
	}

	public void setDictionaries(Dictionary[] dictionaries, Dictionary[] oov_dictionaries, Dictionary[] mw_dictionaries)
			throws DLTException {
		morphoSyntax.setDictionaries(dictionaries, oov_dictionaries, mw_dictionaries);
	}

	public void setDictionaries(Dictionary[] dictionaries, Dictionary[] oov_dictionaries,
			Dictionary[] transcription_dictionaries, Dictionary[] mw_dictionaries) throws DLTException {
		morphoSyntax.setDictionaries(dictionaries, oov_dictionaries, transcription_dictionaries, mw_dictionaries);
	}

	public void open(Dictionary[] dictionaries) throws DLTException {
		open(dictionaries, 0, 1, 0);
	}

	public void open(Dictionary[] dictionaries, int dictset) throws DLTException {
		open(dictionaries, dictset, 1, 0);
	}

	/**
	 * The break iterator is built lazily, only if none was set. Spell-checker sessions get the
	 * clitics rules instead of the locale rules. This is an exact class match, so a
	 * SpellCheckerSession subclass takes the locale branch.
	 */
	public void open(Dictionary[] dictionaries, int dictset, int hints, int flagSpec) throws DLTException {
		if (breakIterator == null) {
			if (parentSession == null || !parentSession.getClass().equals(SpellCheckerSession.class)) {
				breakIterator = constructBreakIterator(brkLocaleStr);
			} else {
				breakIterator = constructBreakIterator(SPELL_CHECK_LOCALE);
			}
		}

		this.hints = hints;
		this.flagSpec = flagSpec;
		morphoSyntax.open(dictionaries, dictset);
	}

	public void open(int dictset, int hints, int flagSpec) throws DLTException {
		if (breakIterator == null) {
			if (parentSession == null || !parentSession.getClass().equals(SpellCheckerSession.class)) {
				breakIterator = constructBreakIterator(brkLocaleStr);
			} else {
				breakIterator = constructBreakIterator(SPELL_CHECK_LOCALE);
			}
		}

		this.hints = hints;
		this.flagSpec = flagSpec;
		morphoSyntax.open(dictset);
	}

	/**
	 * releases all read dictionaries, sets all references to null.
	 */
	public void close() throws DLTException {
		morphoSyntax.close();
		transliteratorRuleFile = null;
	}

	boolean dictLookup(DictLookupPos pos) {
		return morphoSyntax.dictLookup(characterIterator, pos);
	}

	boolean dictLookup(DictLookupPos pos, CharacterIterator ci) {
		return morphoSyntax.dictLookup(ci, pos);
	}

	Object oovdictLookup(ReverseCharacterIterator ci, int min_oovword) {
		return morphoSyntax.oov_dictLookup(ci, min_oovword);
	}

	/**
	 * Records a kind-2 breakpoint carrying value, then closes the sentence so the next word counts
	 * as first.
	 */
	protected final void markSentence(int index, int value) {
		m_pLPS.createBreakpoint(value, index, 2);
		inSentence = false;
		isFirstWord = true;
	}

	/**
	 * An open sentence is closed first, so its breakpoint precedes the kind-1 paragraph breakpoint
	 * at the same index.
	 */
	protected final void markParagraph(int index) {
		if (inSentence)
			markSentence(index, 0xFFFF);
		m_pLPS.createBreakpoint(0xFFFF, index, 1);
		isFirstWord = true;
	}

	/**
	 * Copies [beg, end) and restores the previous position; the capacity is at least 1, and an
	 * empty or reversed range yields an empty string.
	 */
	String text(int beg, int end) {
		StringBuffer sb = new StringBuffer(Math.max(end - beg, 1));
		int beginning = characterIterator.getIndex();
		characterIterator.setIndex(beg);
		for (int i = beg; i < end; ++i) {
			sb.append(characterIterator.current());
			characterIterator.next();
		}
		characterIterator.setIndex(beginning);
		return sb.toString();
	}

	// Insert a token with multiple glosses
	protected void insertParsedGloss(int startpos, int endpos, GlossCollection glosses) {
		inSentence = true;
		if (insertForMWDecorator) {
			m_pLPS.createStd(0, startpos, endpos, glosses);
			insertForMWDecorator = false;
		} else
			m_pLPS.createStd(0xFFFF, startpos, endpos, glosses);
		isFirstWord = false;
	}

	/**
	 * When the policy is not 1 and the match count is not exactly 1, the glosses ending at the
	 * longest match are combined. Otherwise the first gloss is used, and only this branch requires
	 * startpos to be before the match end.
	 */
	protected void insertGlosses(int startpos) {
		Object[] parsed_glosses = morphoSyntax.matches.gloss;
		int pos = morphoSyntax.matches.getMaxIndex();
		GlossCollection one_gloss = null;

		if ((morphoSyntax.cmPolicy != 1)
				&& (morphoSyntax.matches.getNumMatches() != 1)) {
			GlossCollection gc = collectGlosses(pos);
			insertParsedGloss(startpos, pos, gc);
		} else {
			if (startpos >= pos)
				throw new IllegalArgumentException(Messages.getString("error.entryposition"));
			one_gloss = (GlossCollection) parsed_glosses[0];
			insertParsedGloss(startpos, pos, one_gloss);
		}
	}

	// combines glosses for ambiguous analysis
	protected GlossCollection collectGlosses(int pos) {
		GlossCollection rc;
		int[] indexlist = morphoSyntax.matches.index;
		Object[] glosscolllist = morphoSyntax.matches.gloss;

		// When the entry just before mpos ends elsewhere, or mpos is 0, the single gloss at mpos
		// is taken. Otherwise the entries ending at pos are merged backward. Example: index
		// [3,5,5], mpos 3, pos 5 merges entries 2 and 1, then stops at entry 0 because 3 differs
		// from 5.
		if (morphoSyntax.matches.mpos == 0 || indexlist[morphoSyntax.matches.mpos - 1] != pos) {
			rc = (GlossCollection) glosscolllist[morphoSyntax.matches.mpos];
		} else {
			rc = new GlossCollection();
			int i;
			for (i = morphoSyntax.matches.mpos - 1; i >= 0; --i) {
				if (indexlist[i] != pos) {
					break;
				}
				rc.addAll((GlossCollection) glosscolllist[i]);
			}
		}
		return rc;
	}

	/**
	 * Punctuation is always recorded. A sentence break needs a category of at least 0x8000, a
	 * terminator character and an open sentence. So in "..." only the first dot breaks, because
	 * markSentence clears inSentence.
	 */
	protected void insertPunctuation(int pos, int endpos, int cat, int ch) {
		m_pLPS.createPunctuation(cat, pos, endpos, 1);
		if (cat >= 0x8000)
			if (isEndOfSentenceSymbol(ch))
				if (inSentence)
					markSentence(endpos, cat);
	}

	static boolean isEndOfSentenceSymbol(int ch) {
		switch (ch) {
		case '!':
		case '.':
		case '?':
		case '\u3002': // Ideographic full stop
		case '\uFF01': // Fullwidth exclamation mark
		case '\uFF0E': // Fullwidth full stop
		case '\uFF1F': // Fullwidth question mark
		case '\uFF61': // Halfwidth ideographic full stop
			return true;
		default:
			return false;
		}
	}

	/*
	 * Returns true if it is the first word of a sentence
	 */
	protected boolean isFirstWordOfSentence() {
		return isFirstWord;
	}

	/**
	 * Unlike insertUnknownWord, this leaves inSentence alone, so such tokens never open a sentence
	 * on their own.
	 */
	protected void insertUnknown(int pos, int len, int cat) {
		m_pLPS.createUnknown(0xFFFF, pos, len, cat);
		isFirstWord = false;
	}

	/*
	 * OOV word insertion (i.e. single word only)
	 */
	protected void insertUnknownWord(int start_pos, int len, int cat) {
		m_pLPS.createUnknown(0xFFFF, start_pos, len, cat);
		// Sentence boundary is determined beginning with the
		// very first word up to a real depunct symbol
		inSentence = true;
		isFirstWord = false;
	}

	protected void insertDecompElement(int startpos, int endpos, GlossCollection glosses) {
		insertParsedGloss(startpos, endpos, glosses);
	}

	protected void fork() {
		m_pLPS.fork();
	}

	protected void addToFork() {
		m_pLPS.addToFork();
	}

	/*
	 * Decomposition group start, driven by hints and decompFlags
	 */
	protected void startDecompGroup(int begpos, int endpos) {
		// Opens a group only under the German-like flag or hints bit 4; closeDecompGroup tests the
		// same condition, so the two stay paired as long as flags and hints do not change in
		// between.
		if ((DECOMP_LIKE_GERMAN & decompFlags) != 0 || (hints & 4) != 0) {
			decompGroupN = m_pLPS.startGroup(begpos, endpos, 1);
		}
	}

	protected void closeDecompGroup(int numRoutes) {
		// Several alternative routes are merged before the group is closed.
		if (numRoutes > 1) {
			m_pLPS.mergeRoutes(numRoutes);
		}
		if ((DECOMP_LIKE_GERMAN & decompFlags) != 0 || (hints & 4) != 0) {
			// close decompound group
			m_pLPS.closeGroup(decompGroupN);
		}
	}

	// This is the Language-dependent part of processText to be used
	// by subclasses.
	abstract ParsingStream doProcessText(CharacterIterator targetText) throws DLTException;

	// Static factory -- processing style determined by locale string.
	public static UniLexAnalyzer getUniLexAnalyzer(Locale loc) throws DLTException {
		return UniLexAnalyzer.getUniLexAnalyzer(loc.toString());
	}

	/**
	 * Prefixes are tested on the lowercased string in this order. "de" goes to DeReform only when
	 * "reform" appears after position 0, as in "de_DE_reform"; plain "de_DE" and any unmatched
	 * locale fall to the Eu default.
	 */
	public static UniLexAnalyzer getUniLexAnalyzer(String locStr) throws DLTException {
		String lstr = locStr.toLowerCase();
		if (lstr.startsWith("en"))
			return new UniLexAnalyzerEn(locStr);
		if (lstr.startsWith("zh"))
			return new UniLexAnalyzerZh(locStr);
		if (lstr.startsWith("ja"))
			return new UniLexAnalyzerJa(locStr);
		if (lstr.startsWith("fi"))
			return new UniLexAnalyzerFi(locStr);
		if (lstr.startsWith("ar"))
			return new UniLexAnalyzerAr(locStr);
		if (lstr.startsWith("de") && lstr.indexOf("reform") > 0)
			return new UniLexAnalyzerDeReform(locStr);
		if (lstr.startsWith("fr"))
			return new UniLexAnalyzerFr(locStr);
		else
			return new UniLexAnalyzerEu(locStr); // default
	}

	/**
	 * Process multi-word expressions in the context of full tokenized processing.
	 * 
	 * @param ci
	 *            character iterator over the document text
	 * @param pls
	 *            queue of already-produced tokens (including those from classification routines)
	 * @return multi-word expressions tokenized 
	 */
	public ParsingStream processTextMW(CharacterIterator ci, ParsingStream pls) throws DLTException {
		// Wrapping happens only for an MWUParsingStream. Each multi-word-unit dictionary wraps the
		// previous stream, so the last dictionary's parser ends up outermost. Old-style
		// dictionaries then share one MWDecorator on top. Any other stream is processed unchanged.
		if (pls instanceof MWUParsingStream) {
			boolean is_eu = (this instanceof UniLexAnalyzerEu);
			for (int i = 0; i < morphoSyntax.mw_dictionaries_new.length; i++) {
			    if (morphoSyntax.mw_dictionaries_new[i].isMWUDictionary()) {
			        MWUParser mwuParser = new MWUParser(morphoSyntax.mw_dictionaries_new[i].getMwuFsa(), (MWUParsingStream)pls, localeStr, is_eu, morphoSyntax.mw_dictionaries_new[i].getSummary().isLowerCase());
			        pls = mwuParser;
			    }
			}
			if (morphoSyntax.mw_dictionaries_old != null && morphoSyntax.mw_dictionaries_old.length > 0) {
				pls = new MWDecorator(morphoSyntax.mw_dictionaries_old, pls);
			}
		}
		return processText(ci, pls);
	}
	
	/**
	 * Process multi-word expressions in the context of a classified token stream.
	 * 
	 * @param ci
	 *            character iterator over the document text
	 * @param pcs
	 *            queue of already-classified tokens, 
	 *            where a token must be classified before it can be matched
	 * @return  multi-word expressions tokenized 
	 */
	public ParsingStream processTextMW(CharacterIterator ci, ClassificationParsingStream pcs)
			throws DLTException {
        // The classification wrapper is always built; the multi-word pipeline is added only when
        // pcs also supports multi-word classification.
        ClassificationMWUParsingStreamImpl cmps = new ClassificationMWUParsingStreamImpl(this, pcs);
		if (pcs instanceof ClassificationMWUParsingStream) {
			return processTextMW(ci, (ParsingStream) cmps);			
		} else {
			return processText(ci, (ParsingStream) cmps);
		}
	}

	//Includes language-independent sentence-level processing with language-dependent backend
	public ParsingStream processText(CharacterIterator ci, ParsingStream pLPS) throws DLTException {
		// The helpers read these two fields. After the subclass runs, the final paragraph is
		// closed at wherever the iterator was left. The passed stream is returned, not the result
		// of doProcessText.
		characterIterator = ci;
		m_pLPS = pLPS;
		if (m_pLPS != null)
			m_pLPS.reset(this);
		doProcessText(characterIterator);
		markParagraph(characterIterator.getIndex());
		if (m_pLPS != null)
			m_pLPS.close();

		return pLPS;
	}

	/**
	 * Copies from startpos up to the smaller of endpos and the iterator end, then restores the
	 * position. Example: end index 10 and endpos 12 stop the copy at 10.
	 */
	public static final void memcpy(StringBuffer sb, CharacterIterator ci, int startpos, int endpos) {
		sb.setLength(0);

		int saved_pos = ci.getIndex();
		int maxLen = ci.getEndIndex();
		int gnfsaEndPos = maxLen < endpos ? maxLen : endpos;
		for (ci.setIndex(startpos); ci.getIndex() != gnfsaEndPos; ci.next()) {
			sb.append(ci.current());
		}
		ci.setIndex(saved_pos);
	}

	public String getLocale() {
		return localeStr;
	}

	public String getBrkLocale() {
		return brkLocaleStr;
	}

	/**
	 * Scans [stpos, enpos) for a hyphen and restores the starting position on both exits.
	 */
	protected boolean isHyphenWord(int stpos, int enpos, int caseForHyphenWord) {
		boolean ret = false;
		int i;
		int p_idx = characterIterator.getIndex(); // beg of the word
		for (i = stpos; i < enpos; ++i) {
			switch (characterIterator.setIndex(i)) {
			case SEPARATOR_HYPHEN: {
				ret = true;
				characterIterator.setIndex(p_idx); // restore to the beg of the
				// word
				return ret;
			}
			}
		}
		characterIterator.setIndex(p_idx);
		return ret;
	}

	// Get break iterator to use for locale
	public RuleBasedBreakIterator getBreakIterator() {
		return breakIterator;
	}

	/**
	 * Returns one fixed value whatever the gloss or flags are.
	 */
	int getCaseHandlingMethod(Gloss g, int flags) {
		return 67372551;
	}

	/**
	 * Mutable holder passed to dictLookup, which the morpho-syntax layer receives along with the
	 * text.
	 */
	static class DictLookupPos {
		int dictIdx;
	}
}
