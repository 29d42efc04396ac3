package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.dltj.fst.MWUParser;
import com.ibm.dltj.fst.NTAParser;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ClassificationMWUParsingStream;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.ClassificationMWUParsingStreamImpl;
import com.ibm.dltj.util.CharacterFilterSpecification;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Analyzer for Unicode text to identify words and produce lexical glosses.
 * UniLexAnalyzer instances are run against Unicode text
 * (<code>java.text.CharacterIterator</code>) to detect word occurrences and
 * produce lexical glosses for them. They also produce classification codes for
 * punctuation and for other character sequences.
 * <p>
 * There is an instance of <code>UniLexAnalyzer</code> that is specialized to
 * the language group of a text. The correct <code>UniLexAnalyzer</code> instance
 * is obtained from one of the static <code>getUniLexAnalyzer()</code> methods.
 */
public abstract class UniLexAnalyzer implements UniLexAnalyzerConstants, CharacterFilterSpecification {
	/** 
	 * Get copyright information.
	 *
	 * @return	a <code>String</code> containing the required copyright message
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
	}

	/**
	 * Underlying data object that manages the linguistic information
	 * for a UniLexAnalyzer.
	 */
	UniMorphoSyntax morphoSyntax = null;
	
	/** Case promotion applied to the first word of a sentence. */
	int caseExpandFirstWord = 268700161;
	/** Case promotion applied to the other words of a sentence. */
	int caseExpandOtherWord = 268698113;
	
	/**
	 * Sentence state: whether a sentence is open, and whether the next word
	 * is looked up in first word mode.
	 */
	protected boolean inSentence;
	/**
	 * Starts true so that the first word of the first text uses the first-word promotion.
	 */
	protected boolean isFirstWord = true;
	
	/** The source text currently being processed. */
	CharacterIterator characterIterator = null;
	
	/** The parent Session object, if there is one. */
	Session parentSession = null;

	/**
	 * The "parser" to which detected glosses should be sent or from which
	 * correct glosses should be selected (depending on analyzer mode).
	 */
	ParsingStream m_pLPS;

	ULocale _locale = null;
	
	/** A copy of the processing hints passed to <code>open()</code>. */
    int _hints;

	/** The flag specification passed to <code>open()</code>. */
	int _flagSpec;
	
	/**
	 * The threshold for In-Vocabulary/Out-of-Vocabulary.
	 * <p>
	 * If a word's length is less than or equal to this threshold, any Out Of Vocabulary
	 * glosses that are returned from the dictionaries are unattended.  The
	 * threshold is set to 5. For example:<br>
	 * if a word's length is less than or equal to 5, only the following glosses are kept
	 * <ul><li>glosses that have fired CM policy</li>
	 * <li>In Vocabulary glosses.</li>
	 * </ul>
	 */
	public static final int OOV_SHORTWORD_THRESHOLD = 5;

	/**
	 * Bitflag for decompounding, utilized by
	 * {@link UniLexAnalyzer#setDecompFlag(int)}. When set, decomposition
	 * groups are created in the parsing stream.
	 */
	public static final int DECOMP_LIKE_GERMAN = 0x00000001;

	/**
	 * Starts at 0, so decomposition groups are created only after DECOMP_LIKE_GERMAN is set or
	 * when hint bit 4 is passed to open.
	 */
	protected int decompFlags;

	/**
	 * An identifier for the current group of decompositions of a word, as
	 * returned when the group is started and used when it is closed.
	 */
	private int decompGroupN;
	
    /**
     * The name of the transliterator binary rule file.
     */
    protected String transliteratorRuleFile = null;

    /** Break rule locales used for spell checker sessions. */
    private static final ULocale SPELL_CHECK_LOCALE = new ULocale("clitics", "", "");
    private static final ULocale SPELL_CHECK_HYPHEN_LOCALE = new ULocale("clitics", "", "hyphen");

	/**
	 * Cache the language part of the locale.  This uses a
	 * {@link java.util.LinkedHashMap} with storage for about 30 Locales.
	 */
	private static final Map<ULocale, String> languageCache =  new LinkedHashMap<ULocale, String>(){
		private static final long serialVersionUID = 1L;

    	// The eldest entry is dropped once an insertion pushes the size past 30.
    	@Override
    	protected boolean removeEldestEntry(Map.Entry<ULocale, String> eldest) {
    	   // Insertion order is kept, with no access-order flag, so the entry dropped is the first
    	   // one stored, not the least recently used one. Example: storing a 31st distinct locale
    	   // drops the first locale stored. A later call for that locale reads getLanguage() again
    	   // and stores it again.
    	   return size() > 30;
    	}
    };

	
	/**
	 * Get the source for this text.  Gets the CharacterIterator on which we are
	 * currently working.  (This must be cloned so that we do not adjust the
	 * state of the current working CharacterIterator.)
	 * 
	 * @return a clone of <code>characterIterator</code> or
	 * 	<code>null</code>;  the value returned is not <code>null</code> only if
	 * 	the UniLexAnalyzer is currently processing a character iterator.
	 */
	public CharacterIterator getSourceText() {
		// A clone is returned so that a caller moving it does not shift the position the analysis
		// is working from.
		return characterIterator != null? (CharacterIterator) characterIterator.clone() : null;
	}	


	/**
	 * Create a <code>UniLexAnalyzer</code> for a language.
	 * 
	 * @param	locale	a <code>String</code> that represents this language
	 */
	@Deprecated
	protected UniLexAnalyzer(String locale) {
		this(new ULocale(locale));
	}
	
	/**
	 * Create a <code>UniLexAnalyzer</code> for a language.
	 * 
	 * @param	locale	A <code>ULocale</code> that represents this language
	 */
	protected UniLexAnalyzer(ULocale locale) {
		morphoSyntax = UniMorphoSyntax.getMorphoSyntax(locale);
		// _locale must be set before setCaseStrictMode, which compares it by language. A null
		// there would fail inside isSameLanguage.
		_locale = locale;
		
		// The default case handling method is case strict mode.
		setCaseStrictMode(true);
	}
	
	/**
	 * Get the parsing stream used by this <code>UniLexAnalyzer</code>.
	 * This parsing stream is set when text is processed. Therefore, it will
	 * be <code>null</code> before that.
	 * 
	 * @return the parsing stream used in this analyzer
	 */
	public ParsingStream getParsingStream() {
		return m_pLPS;
	}
	
	/** 
	 * Set a specific decomposition behavior
	 *  
	 * @param	flag	a <code>Binary Flag</code> indicating the desired
	 *                      processing behavior
	 */
	public void setDecompFlag(int flag) {
		// Bits are ORed in, so this only adds flags; passing 0 changes nothing.
		decompFlags = decompFlags | flag;
	}
	
	
	
	/**
	 * Set the break iteration rules to a set constructed for a locale.
	 * A new set of rules can be specified at any time.
	 *
	 * @param	locale
	 *                  A <code>ULocale</code>.
	 * @exception DLTException
	 *                  under unhandleable conditions
	 */
	public void setBreakIteratorByLocale(ULocale locale) throws DLTException {
		morphoSyntax.setBreakRules(BreakIteratorManager.constructBreakIterator(locale));
	}

	/**
	 * Set the break iteration rules to a set provided as an object.
	 * A new set of rules can be specified at any time.
	 *
	 * @param	rules
	 *                  the set of rules to use, a <code>Dictionary</code>
	 * @exception DLTException
	 *                  under unhandlable conditions
	 */
	public void setBreakIteratorByInstance(Object rules) throws DLTException {
		// rules must be a Dictionary. Any other type fails with ClassCastException before the
		// break rules are changed.
		morphoSyntax.setBreakRules((Dictionary)rules);
	}

	/**
	 * Set the break iteration rules to a set implemented as a dictionary file.
	 * A new set of rules can be specified at any time.
	 *
	 * @param	filename
	 *                  the name of a file containing the rules
	 * @exception DLTException
	 *                  under unhandled conditions
	 */
	public void setBreakIteratorByFilename(String filename) throws DLTException {
		morphoSyntax.setBreakRules(BreakIteratorManager.constructBreakIteratorByFile(filename));
	}


	/**
	 * Set a specific language processing behavior for this UniLexAnalyzer.
	 * <p>
	 * <code>setProcessingMode</code> determines the morphological processing
	 * behavior of the UniLexAnalyzer.
	 *
	 * @param	analyzerMode
	 *                  a <code>UniLexAnalyzerConstants</code> flag indicating the desired
	 *                      processing behavior
	 */
	public void setProcessingMode(int analyzerMode) {
		morphoSyntax.setProcessingMode(analyzerMode);
	}
	
	/**
	 * Set the case handling policy of this UniLexAnalyzer.
	 * <p>
	 * This API call is a very thin alternative to {@link #setCaseHandlingMethod(int)}.
	 * It is provided to permit simple case-strict or case-insensitive operation of a
	 * <code>UniLexAnalyzer</code> without having to write the complex flag specification
	 * for <code>setCaseHandlingMethod()</code>.
	 * 
	 * @param caseStrict
	 * 	<code>true</code> specifies case-strict handling, <code>false</code>
	 *  case-insensitive handling.
	 */
	public void setCaseStrictMode(boolean caseStrict)
	{
		if (caseStrict) {
			// Only the language part is compared, so German with any region or variant gets the
			// German strict setting.
			if (isSameLanguage(_locale, GERMAN)) {
				// Case-strict German case handling.
				morphoSyntax.setCaseHandlingMethod(67372557);
			} else {
				// Case-strict handling for other languages.
				morphoSyntax.setCaseHandlingMethod(67372551);
			}
		} else {
			// Case-insensitive handling.
			morphoSyntax.setCaseHandlingMethod(387389207);
		}
	}
	
	/**
	 * Set guessing mode.
	 * <p>
	 * Guessing mode defines what to include in glosses when a token is not found in the dictionary.
	 *
	 * @param	guessFlags
	 *                  a <code>UniLexAnalyzerConstants</code> flag indicating the desired
	 *                      processing behavior
	 */
	public void setGuessingMode(int guessFlags) {
		morphoSyntax.setGuessingMode(guessFlags);
	}
	
	
	/**
	 * Set the rule file to be used for transliteration.
	 * 
     * @param transliteratorRuleFile the transliterator rule file to use for
     * transliteration
     */
	public void setTransliteratorRuleByFilename(String transliteratorRuleFile) {
		this.transliteratorRuleFile = transliteratorRuleFile;
	}
	
	/**
	 * Set the dictionaries for this UniLexAnalyzer analysis.
	 * 
	 * @param normalDicts
	 *                  normal dictionary
	 * @param ntaDicts
	 *                  NTA dictionary
	 * @param mwus
	 *                  MWU dictionaries
	 * @exception DLTException
	 *                  under unhandleable conditions
	 */
	public void setDictionaries(Dictionary normalDicts[], Dictionary ntaDicts[],
			Dictionary mwus[]) throws DLTException {
		morphoSyntax.setDictionaries(normalDicts, ntaDicts, mwus);
	}
	
	
	/**
	 * A version of {@link #setDictionaries(Dictionary[],
	 * Dictionary[], Dictionary[])} that also takes classification dictionaries.
	 * 
	 * @param normalDicts
	 *                  normal dictionary
	 * @param ntaDicts
	 *                  NTA dictionary
	 * @param mwus
	 *                  MWU dictionaries
	 * @param classificationDicts
	 *                  classification dictionaries
	 * @exception DLTException
	 *                  under unhandleable conditions
	 */
	public void setDictionaries(Dictionary normalDicts[], 
			Dictionary ntaDicts[], Dictionary mwus[], Dictionary classificationDicts[]) 
			throws DLTException {
		morphoSyntax.setDictionaries(normalDicts, ntaDicts, mwus, classificationDicts);
	}
	
	
	/**
	 * Open a UniLexAnalyzer.
	 * This method is intended to be the most convenient way to open a Dictionary.
	 *
	 * @param dictionaries
	 *                  the dictionaries to be opened for binary
	 *                      reading.
	 * @exception DLTException
	 *                  under unhandleable conditions
	 * @see #open(Dictionary[], int, int, int)
	 */
	public final void open(Dictionary[] dictionaries) throws DLTException {
		// Defaults are browsing mode 0, hints 1 and flag specification 0. Hints 1 leave bit 2
		// clear, which picks the hyphen rules in a spell checker session.
		this.open(dictionaries, 0, 1, 0);
	}
	
	/**
	 * Open a UniLexAnalyzer.
	 * This method allow open a Dictionary with specified open mode.
	 *
	 * @param dictionaries
	 *                  the dictionaries to be opened for binary
	 *                      reading.
	 * @param iBrowsingMode
	 *                  open mode
	 * @exception DLTException
	 *                  under unhandleable conditions
	 * @see #open(Dictionary[], int, int, int)
	 */
	public final void open(Dictionary[] dictionaries, int iBrowsingMode) throws DLTException {
		this.open(dictionaries, iBrowsingMode, 1, 0);
	}
	
	
	ULocale getBreakRulesLocale() throws DLTException {
		// Spell checker sessions use their own break rules, with or without hyphen handling.
		if ((parentSession != null) && parentSession instanceof SpellCheckerSession) {
			// A cleared bit 2 in the hints selects the hyphen rules. Example: the default hints 1
			// give 1 & 2 = 0, so the hyphen locale is used; hints 3 give 2, so the plain one is
			// used. Outside a spell checker session the analyzer's own locale is used.
			return (_hints & 2) == 0 ? SPELL_CHECK_HYPHEN_LOCALE : SPELL_CHECK_LOCALE;
		} else {
			return _locale;
		}
				
	}
	
	/**
	 * Open a UniLexAnalyzer.
	 * A UniLexAnalyzer must be opened before it can be used.
	 *
	 * @param dictionaries
	 * 				the dictionaries to be opened for binary reading
	 * @param iBrowsingMode
	 * 				open mode
	 * @param hints
	 * 				processing hints: multiple hints may be OR'ed together
	 * @param flagSpec
	 * 				a specification of what to "break out" of the main bit-field
	 * @exception DLTException
	 * 				under unhandled conditions
	 * @see Dictionary
	 */
	public void open(Dictionary[] dictionaries, int iBrowsingMode, int hints, int flagSpec)
		throws DLTException {
		// Set the binary flag that indicates processing hints. 
		_hints = hints;
		// The hints and flag specification are stored before morphoSyntax.open, which receives
		// this analyzer. Anything read through it during opening therefore sees the new values.
		_flagSpec = flagSpec;
		morphoSyntax.open(dictionaries, iBrowsingMode, this);
		
	}
	
	
	/**
	 * Open a UniLexAnalyzer with the dictionaries already set on it.
	 * 
	 * @param iBrowsingMode
	 * 				open mode
	 * @param hints
	 * 				processing hints
	 * @param flagSpec
	 * 				parsing stream flag settings
	 * 
	 * @throws DLTException under unhandlable conditions
	 */
	public void open(int iBrowsingMode, int hints, int flagSpec)
	throws DLTException {
		// Set the binary flag that indicates processing hints. 
		_hints = hints;
		// Same ordering as the other open: the fields are set before morphoSyntax.open receives
		// this analyzer.
		_flagSpec = flagSpec;
		morphoSyntax.open(iBrowsingMode, this);
		
	}
	

	/**
	 * Method to get all equivalent characters for a given character. Can be
	 * overridden to provide any equivalence necessary.
	 * 
	 * @param ch
	 *                  the character for which to retrieve equivalents
	 * @return the equivalent characters, UTF-16-encoded in a String, or null if
	 *               none
	 */
	@Override
	public String getEquivalentCharacters(int ch) {
		return null;
	}

	/**
	 * Explicitly close a UniLexAnalyzer.
	 *
	 * @exception DLTException
	 *                  under unhandleable conditions
	 */
	public void close() throws DLTException {
		morphoSyntax.close();

		// Clear the transliterator from the UniLexAnalyzer.
		transliteratorRuleFile = null;
	}


	/** Get the currently applicable promotion code.
	 * 
     * @return the correct promotion for the current token, based on whether
     * the token is a "first word" of a sentence
     */
    public final int getCasePromotion() {
	    return isFirstWord? caseExpandFirstWord : caseExpandOtherWord;
    }


	/**
	 * Look up the current text in the dictionaries.
	 *
	 * @param pos
	 *                  the dictionary lookup position
	 * @return the result of the dictionary lookup
	 */
	final boolean dictLookup(DictLookupPos pos) {
		
		return morphoSyntax.dictLookup(characterIterator, pos, getCasePromotion());
		
	}

	final boolean dictLookup(DictLookupPos pos, CharacterIterator text) {
		
		return morphoSyntax.dictLookup(text, pos, getCasePromotion());
		
	}

	/**
	 * Look up a word in the dictionaries.
	 *
	 * @param it
	 *                  the text of the word
	 * @param iwhat
	 *                  lookup parameter passed to the morpho-syntax object
	 * @return the glosses found for the word
	 */
	final GlossCollection dictLookupWord(
		CharacterIterator it,
		int iwhat)
	{
		
		return morphoSyntax.dictLookupWord(it, iwhat, getCasePromotion());
		
	}

	Object oovdictLookup(CharacterIterator term, int nChars, int start) {
		
		return morphoSyntax.oov_dictLookup(term, nChars, start);
		
	}

	/**
	 * Close the current sentence, if one is open.
	 * 
	 * @param iPoS
	 * @param nsentLen
	 */
	protected final void markSentence(int iPoS, int nsentLen) {
		// Only an open sentence gets a breakpoint, so repeated calls with no word in between add
		// nothing. Closing resets isFirstWord, so the next lookup uses the first-word promotion.
		if (inSentence) {
			m_pLPS.createBreakpoint(nsentLen, iPoS, 2);
			inSentence = false;
			isFirstWord = true;
		}		
	}



	/**
	 * Creates paragraph break as well as sentence break.
	* @param iPoS
	 */
	protected final void markParagraph(int iPoS) {
	    // The paragraph breakpoint is always created, even when no sentence is open; the sentence
	    // breakpoint is added only when one is. Since doTextProcessing calls this at the end, even
	    // an empty text yields one paragraph breakpoint.
	    markSentence(iPoS, 65535);
		m_pLPS.createBreakpoint(65535, iPoS, 1);
		isFirstWord = true;
	}

	
	/**
	 * Extract substring from current text buffer.
	 * @param nTextOffs
	 * @param nChars
	 * @return the extracted text
	 */
	String text(int nTextOffs, int nChars) {
		// nChars acts as an exclusive end index, not a length: text(3, 7) returns the four chars
		// at 3 to 6. When nChars is not above nTextOffs the loop runs zero times and the result is
		// empty. The floor of 1 only keeps the buffer capacity positive.
		int m=Math.max(nChars-nTextOffs,1);
		StringBuffer sb=new StringBuffer(m);
		// The position is saved here and restored below, so a caller in the middle of a scan is
		// not moved.
		int sp=characterIterator.getIndex();
		characterIterator.setIndex(nTextOffs);
		for(int i=nTextOffs;i<nChars;++i) {
		  char c=characterIterator.current();
		  sb.append(c);
		  characterIterator.next();
		}
		characterIterator.setIndex(sp);
		return sb.toString();
	}

	/**
	 * Insert a gloss collection into the lexical graph.
	 * 
	 * @param iPoS
	 *                  offset in the text
	 * @param nChars
	 *                  index position of the text
	 * @param pGC
	 *                  the gloss collection to insert into the lexical graph
	 */
	protected void insertParsedGloss(int iPoS, int nChars, GlossCollection pGC) {
		// Setting inSentence lets a later markSentence emit its breakpoint. Clearing isFirstWord
		// afterwards switches later lookups to the other-word promotion.
		inSentence = true;
		m_pLPS.createStd(65535, iPoS, nChars, pGC);
		isFirstWord = false;
	}


	/**
	 * Insert a token class gloss into the lexical graph. The token class gloss
	 * may represent punctuation, a word, or some other class of token. Actions
	 * occur based on the components of the token class gloss:
	 * <ul>
	 * <li>standard element - this method incorporates the gloss collection
	 * stored in the token class object.</li>
	 * <li>punctuation - enter the punctuation into the parsing stream.</li>
	 * <li>unknown - add an unknown element.</li>
	 * <li>unknown word - add an unknown word.</li>
	 * <li>end of sentence - mark the end of a sentence.</li>
	 * <li>end of paragraph - close the current sentence and mark the end of a
	 * paragraph.</li>
	 * </ul>
	 *
	 * @param iPoS
	 *                  offset of the starting position of the token in the text
	 * @param nChars
	 *                  length of the token in characters
	 * @param tcg
	 *                  the TokenClassGloss object representing the token class code
	 */
	protected void insertTokenClassGloss(int iPoS, int nChars, TokenClassGloss tcg) {
		// The flags are tested independently, so one token can trigger several actions. They run
		// in this order: token content first, then the sentence mark, then the paragraph mark.
		// When both the sentence and paragraph bits are set, markSentence closes the sentence, and
		// the call inside markParagraph then finds no open sentence.
		if (tcg.is(4))
			insertParsedGloss(iPoS, nChars, tcg.getPostGloss());
		
		if (tcg.is(64))
			insertPunctuation(iPoS, nChars, 65535, tcg.getBestClass());

		if (tcg.is(128))
			insertUnknown(iPoS, nChars, tcg.getBestClass());
		
		if (tcg.is(256))
			insertUnknownWord(iPoS, nChars, tcg.getBestClass());
		
		if (tcg.is(16))
			markSentence(nChars,65535);
		
		if (tcg.is(32))
			markParagraph(nChars);
	}

	/**
	 * Insert glosses from an existing MatchesLattice into the parsing stream
	 * automatically. The token including the glosses is a <em>standard element</em>.
	 * 
	 * @param iPoS
	 * 				starting position of the token
	 */
	protected void insertGlosses(int iPoS) {
		// The end passed as nChars is the lattice's maximum index, so the token spans the longest
		// match.
		insertParsedGloss(iPoS, morphoSyntax.matches.getMaxIndex(), collectGlosses());
	}


	/**
	 * Gather glosses from the MatchesLattice.
	 * This function is called from {@link #insertGlosses(int)} to
	 * collect the glosses of the longest matches.  It is a separate call so
	 * that subclasses can alter the glosses before passing them along.
	 * 
	 * @return a list of the glosses collected from the acculumated matches
	 */
	protected GlossCollection collectGlosses() {
		// The collector is passed true only when cmPolicy is 1.
		return morphoSyntax.matches.collectMaxGlosses(morphoSyntax.cmPolicy == 1);
	}

	/**
	 * Insert a punctuation token into the parsing stream.
	 * 
	 * @param iPoS
	 *          the location of the punctuation in the text
	 * @param nChars
	 *          the number of characters that encode the punctuation
	 * @param type
	 *          the break type of the item
	 */
	protected void insertPunctuation(int iPoS, int nChars, int type) {
		m_pLPS.createPunctuation(type, iPoS, nChars, 1);		
	}

	/**
	 * Insert a punctuation token of the given class into the parsing stream.
	 * 
	 * @param iPoS
	 *          the location of the punctuation in the text
	 * @param nChars
	 *          the number of characters that encode the punctuation
	 * @param type
	 *          the break type of the item
	 * @param ntypePunct
	 *          the punctuation class code (giving the punctuation's type)
	 */
	protected void insertPunctuation(int iPoS, int nChars, int type, int ntypePunct) {
		m_pLPS.createPunctuation(type, iPoS, nChars, ntypePunct);
	}

	/** 
	 * Is the next word (and subsequent ones) the first of a sentence?
	 * 
	 * @return true if so
	 */
	public boolean isFirstWordOfSentence() {
		return isFirstWord;
	}
	
	/**
	 * Insert a type of unknown (a numeric, e.g.) into the parsing stream.
	 * 
	 * @param iPoS
	 * 				token offset
	 * @param nChars
	 * 				token length (UTF-16 units)
	 * @param type
	 * 				unknown token type
	 */
	protected void insertUnknown(int iPoS, int nChars, int type) {
		// Unlike insertUnknownWord, this leaves inSentence untouched. A run of unknown tokens
		// alone therefore never opens a sentence, although it still ends first-word mode.
		m_pLPS.createUnknown(65535, iPoS, nChars, type);
		isFirstWord = false;
	}


	/**
	 * Insert a type of unknown (a word this time) into the parsing stream.
	 * 
	 * @param iPoS
	 *          token offset
	 * @param nChars
	 *          token length
	 * @param type
	 *          unknown token type
	 */
	protected void insertUnknownWord(int iPoS, int nChars, int type) {
		// An unknown word opens a sentence just as a dictionary word does, so a later sentence
		// mark emits a breakpoint for it.
		m_pLPS.createUnknown(65535, iPoS, nChars, type);
		inSentence=true;
		isFirstWord = false;
	}


	/**
	 * Insert an element of a decomposition into the parsing stream.
	 * 
	 * @param iPoS
	 *          offset (in UTF-16 units of the source text)
	 * @param nChars
	 *          length (in UTF-16 units of the source text)
	 * @param pGC
	 *          collection of glosses corresponding to the decomposition element
	 */
	protected void insertDecompElement(int iPoS, int nChars, GlossCollection pGC) {
		insertParsedGloss(iPoS, nChars, pGC);
	}


	/** Fork the "line of thought" being processed in the parsing stream. */
	protected void fork() { m_pLPS.fork(); }

	/** Add a "line of thought" to the fork being processed in the parsing stream. */
	protected void addToFork() { m_pLPS.addToFork(); }

	
	/** Start a {@link ParsingStream} decomposition "group".
	 * 
	 * @param iPoS
	 * 				Starting point in the source text for this group
	 * @param nChars
	 * 				Ending point + 1 in the source text for this group
	 */
	protected void startDecompGroup(int iPoS, int nChars)  {
		// Create group, save number (has final index of group in it)
		if (((DECOMP_LIKE_GERMAN&decompFlags)!=0) || ((_hints&4)!=0))
			decompGroupN = this.m_pLPS.startGroup(iPoS, nChars, 1);		
	}
	
	
	/** Close a {@link ParsingStream} decomposition "group".
	 * 
	 * @param nRoutes
	 * 		number of open routes to merge in group so it can be closed properly
	 */
	protected void closeDecompGroup(int nRoutes)  {
		// Open routes are merged first so that the group closes over a single route; one route
		// needs no merge.
		if (nRoutes>1)
			this.m_pLPS.mergeRoutes(nRoutes);
		// The test matches the one in startDecompGroup, so closeGroup is called only when a group
		// was started. The decomposition flags and hint bit 4 must not change between the start
		// and close calls, or closeGroup receives the number left by an earlier group.
		if (((DECOMP_LIKE_GERMAN&decompFlags)!=0) || ((_hints&4)!=0))
			this.m_pLPS.closeGroup(decompGroupN);
	}
	
	
	/**
	 * Process text for lexical analysis; implemented for each language group.
	 * 
     * @param characterIterator The text to be processed.
	 * @throws DLTException if an error occurs during processing
	 */
	abstract ParsingStream doProcessText(CharacterIterator characterIterator) throws DLTException;
	
	
	/**
	 * Factory method that gives the UniLexAnalyzer for the language of a locale.
	 * 
	 * @param locale		The <code>ULocale</code> object that encodes the Locale of the user
	 * 
	 * @return UniLexAnalyzer object correct for that Locale
	 * 
	 * @throws DLTException if there is some problem constructing a UniLexAnalyzer for this locale
	 */
    public static UniLexAnalyzer getUniLexAnalyzer(ULocale locale) throws DLTException {
    	// Checked first because isSameLanguage needs a non-null locale.
    	if (locale==null) throw new DLTException(Messages.getString("invalid.parameter")); //$NON-NLS-1$

    	// The checks run in this order and the first language match wins. A Korean locale whose
    	// variant contains the legacy variant falls through to the generic analyzer, as does every
    	// language not listed.
    	if (isSameLanguage(locale,JAPANESE))
    		return new UniLexAnalyzerJa(locale);
    	
    	if (isSameLanguage(locale,CHINESE))
    		return new UniLexAnalyzerZh(locale);

    	// Korean, unless the legacy variant is requested
    	if ((isSameLanguage(locale,KOREAN)) && (locale.getVariant().indexOf(KOREAN_LEGACY.getVariant())<0))
    		return new UniLexAnalyzerKo(locale);
    	
    	if (isSameLanguage(locale,THAI))
    		return new UniLexAnalyzerTh(locale);
    	
    	if (isSameLanguage(locale,ARABIC))
    		return new UniLexAnalyzerAr(locale);

    	if (isSameLanguage(locale,FINNISH))
    		return new UniLexAnalyzerFi(locale);
    	
    	// Return the generic (root) UniLexAnalyzer for all others
    	return new UniLexAnalyzerEu(locale);
    }

    
    /**
	 * Factory method that gives the UniLexAnalyzer for the language of a locale.
	 * 
	 * @param locale		The <code>Locale</code> object that encodes the Locale of the user
	 * 
	 * @return UniLexAnalyzer object correct for that Locale
	 * 
	 * @throws DLTException if there is some problem constructing a UniLexAnalyzer for this locale
	 */
    @Deprecated
    public static UniLexAnalyzer getUniLexAnalyzer(Locale locale) throws DLTException {
    	return getUniLexAnalyzer(ULocale.forLocale(locale));
    }

    
    /**
	 * Factory method that gives the UniLexAnalyzer for the language of a locale.
	 * 
	 * @param language		a locale name
	 * 
	 * @return UniLexAnalyzer object correct for that Locale
	 * 
	 * @throws DLTException if there is some problem constructing a UniLexAnalyzer for this locale
	 */
    @Deprecated
    public static UniLexAnalyzer getUniLexAnalyzer(String language) throws DLTException {
    	return getUniLexAnalyzer(new ULocale(language));
    }

    /**
     * Process MWUs.
     * @param iterator	The text to be processed
     * @param parsingstream	A stream of parsed paragraphs ready to send to lexical processing
     *
     * @throws DLTException if there is an error during processing
     * 
     * @return the parsing stream the text was processed into
     */
    public ParsingStream processTextMW(final CharacterIterator iterator,
            			   ParsingStream parsingstream) throws DLTException {
    	// Handle NTA (nested token analysis)
        if (morphoSyntax.nta_dictionaries.length>0) {
			// The stream is wrapped only when NTA dictionaries exist; the array must be non-null
			// since its length is read. The wrapper, not the caller's stream, is what the MWU
			// checks and doTextProcessing then see.
			parsingstream = new NTAParser(morphoSyntax.nta_dictionaries, parsingstream, _hints, false);
		}
        
        // Put the MWU complex in series after (contained within!) the NTA parser
        if (parsingstream instanceof MWUParsingStream) {
        	// The MWU chain is built only when the current stream, possibly the NTAParser, is an
        	// MWUParsingStream. Otherwise the MW dictionaries are not used here.
        	ArrayList mwu_fsas = new ArrayList<>();
        	for (int jDict = 0; jDict < morphoSyntax.mw_dictionaries_new.length; ++jDict) {
        		if (morphoSyntax.mw_dictionaries_new[jDict].isMWUDictionary())
        			mwu_fsas.add(morphoSyntax.mw_dictionaries_new[jDict].getMwuFsa());
        	}
        	// An MWUParser is added only when at least one new-format dictionary reports itself as
        	// an MWU dictionary.
        	if (mwu_fsas.size()!=0)
        		parsingstream = new MWUParser(mwu_fsas,(MWUParsingStream) parsingstream,_locale);
        	
            // NB: this MWParsingStream must be the last in the chain of decorators, since that it returned is the one
            //  that should be operated on.
            if (morphoSyntax.mw_dictionaries_old!=null && morphoSyntax.mw_dictionaries_old.length>0)
                parsingstream = new MWDecorator(morphoSyntax.mw_dictionaries_old,parsingstream);
        }

       return doTextProcessing(iterator,parsingstream); 
    }
    
    
    /** 
     * A stub to invoke a two-pass text processing on constructs that support it.
     * 
     * @param iterator
     * 	The text to be processed
     * @param parsingstream
     * 	A stream of parsed paragraphs read to send to lexical processing
     * 
     * @throws DLTException
     * 	Under unhandlable conditions. 
     * 
     * @return	A ParsingStream appropriate to the call that wraps the content of the text.
     */
    public ParsingStream processTextMW(final CharacterIterator iterator,
			   ClassificationParsingStream parsingstream) throws DLTException {
    	// The splicer is built in both branches; only whether MWU processing runs depends on the
    	// stream's type.
    	ParsingStream pSplicer = new ClassificationMWUParsingStreamImpl(this,parsingstream);
    	// If this is a ClassificationMWUParsingStream, MWU processing is done as well;
    	// otherwise the text is only classified.
    	if (parsingstream instanceof ClassificationMWUParsingStream) {
    		return this.processTextMW(iterator,pSplicer);
    	} else {
    		return this.processText(iterator,pSplicer);
    	}
    }
    
    
    /**
     * Process MWUs, specifying some kind of expansion mode.
     * @param iterator	The text to be processed
     * @param parsingstream	A stream of parsed paragraphs ready to send to lexical processing
     * @param fExpand	A flag indicating whether expansion should occur, and what kind
     * ({@link MWUParser} constants)
     * @param override	the MW output style
     *
     * @throws DLTException if there is an error during processing
     * 
     * @return the parsing stream the text was processed into
     */
    public ParsingStream processTextMW(final CharacterIterator iterator,
        		   ParsingStream parsingstream, final int fExpand, int override) throws DLTException {
    	// Handle NTA (nested token analysis)
    	if (morphoSyntax.nta_dictionaries.length>0) {
    		// Output style 2 is the only value that turns on the NTAParser's boolean option. The
    		// same span flag is then given to the MWUParser below.
    		parsingstream = new NTAParser(morphoSyntax.nta_dictionaries, parsingstream, _hints, override==2);
    		((NTAParser)parsingstream).setSpanFlag(fExpand);
    	}

    	// Put the MWU complex in series after (contained within!) the NTA parser
    	if (parsingstream instanceof MWUParsingStream) {
    		ArrayList mwu_fsas = new ArrayList<>();
    		for (int jDict = 0; jDict < morphoSyntax.mw_dictionaries_new.length; ++jDict) {
    			if (morphoSyntax.mw_dictionaries_new[jDict].isMWUDictionary())
    				mwu_fsas.add(morphoSyntax.mw_dictionaries_new[jDict].getMwuFsa());
    		}
    		if (mwu_fsas.size()!=0) {
    			parsingstream = new MWUParser(mwu_fsas,(MWUParsingStream) parsingstream,_locale);
    			((MWUParser)parsingstream).setSpanFlag(fExpand);
    			((MWUParser)parsingstream).setMWOutputStyle(override);
    		}

    		// NB: this MWParsingStream must be the last in the chain of decorators, since that it returned is the one
    		//  that should be operated on.
    		if (morphoSyntax.mw_dictionaries_old!=null && morphoSyntax.mw_dictionaries_old.length>0)
    			parsingstream = new MWDecorator(morphoSyntax.mw_dictionaries_old,parsingstream);
    	}

    	return doTextProcessing(iterator,parsingstream); 
    }
    
    
    /** 
     * A stub to invoke a two-pass text processing on constructs that support it.
     * 
     * @param iterator
     * 	The text to be processed
     * @param parsingstream
     * 	A stream of parsed paragraphs read to send to lexical processing
     * @param fExpand
     * 		a flag indicating the processing mode of what sort of expansion of MWU tokens in the
     * 		source text be performed 
     * @param override
     * 		the MW output style
     * 
     * @throws DLTException
     * 	Under unhandlable conditions. 
     * 
     * @return	A ParsingStream appropriate to the call that wraps the content of the text.
     */
    public ParsingStream processTextMW(final CharacterIterator iterator,
			   ClassificationParsingStream parsingstream, final int fExpand, int override) throws DLTException {
    	// Same choice as the two-argument version. The expansion flag and output style are passed
    	// on only in the MWU branch.
    	ParsingStream pSplicer = new ClassificationMWUParsingStreamImpl(this,parsingstream);
    	// If this is a ClassificationMWUParsingStream, MWU processing is done as well;
    	// otherwise the text is only classified.
    	if (parsingstream instanceof ClassificationMWUParsingStream) {
    		return this.processTextMW(iterator,pSplicer,fExpand,override);
    	} else {
    		return this.processText(iterator,pSplicer);
    		
    	}
    }
    
    /**
     * Process a text using a {@link CharacterIterator} input.
     * 
     * @param iterator
     *                  the text to be processed
     * @param parsingstream
     *                  the stream of parsed paragraphs to send to
     *                      lexical processing
     * @return the parsing stream the text was processed into
     * @throws DLTException
     *                  if an error occurs during processing
     */
    public ParsingStream processText(final CharacterIterator iterator,
            			   ParsingStream parsingstream) throws DLTException {
    	// Handle NTA (nested token analysis)
		if (morphoSyntax.nta_dictionaries.length>0) {
			parsingstream = new NTAParser(morphoSyntax.nta_dictionaries, parsingstream, _hints, false);
		}
        // Then call the normal text processing
        return doTextProcessing(iterator, parsingstream);
    }

    
    /**
     * Process a text.
     * This is the core of the <code>processText</code> and
     * <code>processTextMW</code> methods.
     * 
     * @param iterator
     *            the text to be processed
     * @param parsingstream
     *            the stream of parsed paragraphs to send to lexical processing
     * @return the parsing stream
     * @throws DLTException
     *             if an error occurs during processing
     */
    protected ParsingStream doTextProcessing(final CharacterIterator iterator,
            			   ParsingStream parsingstream) throws DLTException {
		// The prepared iterator is what doProcessText, text(), the lookups and the final paragraph
		// position read from.
		characterIterator = morphoSyntax.prepareIterator(iterator);
		
		// The stream is stored before reset, which receives this analyzer, so every insert during
		// processing reaches the same object.
		this.m_pLPS = parsingstream;
		// The finally block closes the stream whether processing returns or throws.
		try {
			if (m_pLPS!=null) m_pLPS.reset(this);
			doProcessText(characterIterator);
			// End last paragraph
			markParagraph(characterIterator.getIndex());

			return parsingstream;
		} finally {
			// Close the parsing stream.
			if (m_pLPS!=null) m_pLPS.close();
		}
    }

	/**
     * A translation of the C <code>memcpy()</code> function. Overwrites any
     * characters previously in UTF-16 form
     * in the <code>StringBuffer</code> with the characters in the
     * <code>CharacterIterator</code> in the range &lt;from, to). The position of
     * the <code>CharacterIterator</code> is left unchanged.
     * 
     * @param _dest
     *                  the <code>StringBuffer</code> to be overwritten
     * @param _src
     *                  a <code>CharacterIterator</code> from which a chunk is
     *                  to be read
     * @param from
     *                  the start of the chunk in <code>_src</code>
     * @param to
     *                  the end of the chunk in <code>_src</code>
     */
 	public static final void memcpy(StringBuffer _dest, CharacterIterator _src, int from, int to) {
		// After clamping, from must not exceed to, because the loop stops only when the index
		// equals to. The source's end index also caps to. Example: with end index 10, from 4 and
		// to 15 become to 10, and the six chars at 4 to 9 are copied. The destination is always
		// emptied first, so from equal to to leaves it empty.
		_dest.setLength(0);
		int saved = _src.getIndex();
		int eow = _src.getEndIndex();
		if (eow < to) to = eow;
		for (_src.setIndex(from); _src.getIndex() != to; _src.next())
			_dest.append(_src.current());
		_src.setIndex(saved);
	}

	/**
	 * A translation of the C <code>memcpy()</code> function. Overwrites any
	 * characters previously in UTF-16
	 * form in the <code>StringBuilder</code> with the characters in the
	 * <code>CharacterIterator</code> in the range &lt;from, to). The
	 * position of the <code>CharacterIterator</code> is left unchanged.
	 *
	 * @param _dest the <code>StringBuilder</code> to be overwritten
	 * @param _src a <code>CharacterIterator</code> from which a
	 * 				chunk is to be read
	 * @param from the start of the chunk in <code>_src</code>
	 * @param to the end of the chunk in <code>_src</code>
	 */
	public static final void memcpy(StringBuilder _dest, CharacterIterator _src, int from, int to)
	{
		// Same rules as the StringBuffer variant. The destination is emptied, to is capped at the
		// end index, and from must not exceed the capped to. The source position is restored
		// before returning.
		_dest.setLength(0);
		int saved = _src.getIndex();
		int eow = _src.getEndIndex();
		if (eow < to) to = eow;
		for (_src.setIndex(from); _src.getIndex() != to; _src.next())
			_dest.append(_src.current());
		_src.setIndex(saved);
	}

	/**
	 * Get the <code>Dictionary</code> object that contains the rules for break
	 * iteration used by this <code>UniLexAnalyzer</code>.
	 *
	 * @return the word break dictionary
	 */
	public Dictionary getBreakIterator() {
		return morphoSyntax.getBreakRules();
	}

	/**
	 * Get the case handling method set by <code>setCaseHandlingMethod</code>:
	 * the bitflag that specifies how differently cased occurrences of words
	 * in the text are handled (e.g. German, which has
	 * <em>Geld</em> and <em>GELT</em> and <em>gelt</em>...).
	 *
	 * @return the case handling flags
	 * @see #setCaseHandlingMethod(int)
	 */
	public int getCaseHandlingMethod() {
		return morphoSyntax.getCaseHandlingMethod();
	}

	/**
	 * Set the case handling method to be used with words that have differently
	 * cased forms (e.g. German). See
	 * {@link UniLexAnalyzerConstants} for specific flag settings for setting a case
	 * handling method.
	 *
	 * @param caseMethod a bitflag specifying the selected method
	 * @see #getCaseHandlingMethod()
	 */
	public void setCaseHandlingMethod(int caseMethod) {
		morphoSyntax.setCaseHandlingMethod(caseMethod);
	}
	

	/**
	 * Allow user to specify decomposition rules other than those provided by
	 * DLT/J.
	 *
	 * @param rules a <code>DecompositionRuleSet</code> object storing specific
	 *               rules to apply
	 * @throws DLTException if this subclass does not implement this method
	 */
	public void setDecompositionRules(DecompositionRuleSet rules) throws DLTException {
		// The base class accepts no custom rules and always throws, naming the locale; analyzers
		// that accept rules override this.
		throw new DLTException(Messages.format("invalid.decomposition.locale", _locale.toString()));
	}
	
	/**
	 * Accessor method for the <code>ULocale</code> object held by this UniLexAnalyzer.
	 * 
	 * @return the <code>ULocale</code> specifying the properties of this
	 * 	UniLexAnalyzer;  though this is an object, it should be considered immutable
	 * 	by clients. 
	 */
	public ULocale getLocale() { return _locale; }
	

	/**
	 * Does this <code>ULocale</code> represent the same
	 * language (principal part of the <code>Locale</code> identity) as that <code>ULocale</code>?
	 * <p>
	 * The determination of same uses string comparison only of the "language part" of the
	 * locale (<code>locale.getLanguage()</code>).  The language part of each
	 * <code>ULocale</code> is cached.  The comparison result is not cached.
	 * 
	 * @param locale	the Locale object of interest for this method
	 * @param otherLocale	the Locale object of comparison for this method
	 * 
	 * @return <code>true</code> if and only if the languages of both locales are the same
	 */
	public static final boolean isSameLanguage(ULocale locale, ULocale otherLocale) {
		// Each call may store up to two entries, and each store can drop the eldest one. A null
		// locale gets past the cache lookup but then fails on getLanguage(), so both arguments
		// must be non-null.
		synchronized (languageCache) {
			String language = languageCache.get(locale);
			if (language==null) {
				language = locale.getLanguage();
				languageCache.put(locale, language);
			}
			String otherLanguage = languageCache.get(otherLocale);
			if (otherLanguage==null) {
				otherLanguage = otherLocale.getLanguage();
				languageCache.put(otherLocale, otherLanguage);
			}
			
			return language.equals(otherLanguage);
		}
	}
	
	/**
	 * Dictionary position used by the dictionary lookups.
	 */
	static class DictLookupPos {
		int dictIdx;
	}
	
}
