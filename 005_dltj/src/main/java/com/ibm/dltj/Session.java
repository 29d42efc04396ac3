package com.ibm.dltj;

import com.ibm.dltj.data.DecompositionRuleSetFactory;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.LemmaParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.ClassificationMWUParsingStreamImpl;
import com.ibm.dltj.parser.impl.DelayParsingStream;
import com.ibm.dltj.parser.impl.PreLemmatization;
import com.ibm.dltj.parser.impl.SimpleParsingStream;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

/**
 *  The session class stands for an instance of a dictionary with all the 
 *  necessary configurations for processing a text or a word.
 *  <p>
 *  In order to process a text the application first has to choose a language. 
 *  A session variable is then created with methods which are implemented 
 *  at this level but call methods at the {@link UniLexAnalyzer} level
 *  which implement the real work.
 *
 *  Afterwards, various settings take place, e.g., a set of dictionaries
 *  as well as some implementations of the GlossProcessor are defined.
 *  <p>
 *  Finally, a ParsingStream is configured (usually the provided
 *  SimpleParsingStream). This causes a a LPS which already contains
 *  the result.
 *  <p>
 *
 */
public class Session implements UniLexAnalyzerConstants {
	static String getCopyright() {
		return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
	} 

    /**
     * Instance of the UniLexAnalyzer.class.
     */
    UniLexAnalyzer uan;                    // real worker

    /**
     * Values for sessionType; the open overloads set it.
     */
    public static final int
      DLTSESSION_LEX   = 0,
      DLTSESSION_SPELL = 1;
    /**
     * type of the session should be either lex or spell.
     * Default is lex.
     */
    public int sessionType = DLTSESSION_LEX; 

    /**
     * create empty session
     */
    protected Session () {
        // does nothing
    }

    /**
     * constructor with language parameter
     * @param language is the String name with the language 
     * @throws DLTException is thrown when the language is null or the
     * analyzer cannot be created
     */
    public Session (String language) throws DLTException {
        if (language == null)
            throw new DLTException (Messages.getString("null.language"));
        // Null is rejected here with a DLTException instead of being handed to ULocale.
        uan = UniLexAnalyzer.getUniLexAnalyzer (new ULocale(language));
    }
    
    /**
	 * constructor for a session with a language object value
	 * 
	 * @param locale
	 *            is the Locale representing the desired language / country / variant
	 * @throws DLTException
	 *             is thrown when the locale is null or the analyzer cannot be created
	 */
    public Session (Locale locale) throws DLTException {
        if (locale == null)
            throw new DLTException (Messages.getString("null.language"));
        // The Locale is converted with ULocale.forLocale before the analyzer is looked up.
        uan = UniLexAnalyzer.getUniLexAnalyzer (ULocale.forLocale(locale));
    }
    /** 
     * constructor which allows to specify a locale
     * @param locale specifies the locale e.g. en_US 
     * @throws DLTException
     */
    public Session (ULocale locale) throws DLTException {
        // This constructor reports null with the "invalid.parameter" message; the other two use
        // "null.language".
        if (locale == null)
            throw new DLTException (Messages.getString("invalid.parameter"));
        uan = UniLexAnalyzer.getUniLexAnalyzer (locale);
    }
    
    /**
	 * Force break iterator by language object
	 * 
	 * @param locale
	 *            specifies the locale of BreakIteratorRules to use, e.g., EN_US (Locale)
	 * @throws DLTException
	 *             DLTException
	 */
    public void setBreakIteratorByLocale (ULocale locale) throws DLTException {
        uan.setBreakIteratorByLocale (locale);
    }
    /** 
     * Force break iterator by language string; a null or empty string passes a null locale.
     * @param localestr is the name of the language or country
     * @throws DLTException
     */
    public void setBreakIteratorByLocaleString (String localestr) throws DLTException {
        // Both null and empty become a null locale for the analyzer.
        ULocale loc = (localestr != null && localestr.length() != 0) ? new ULocale (localestr) : null;
        setBreakIteratorByLocale (loc);
    }
    /**
     * Force break iterator by filename.
     * 
     * <p>
     * This method allows override of break rules with custom rules located in the file specified.
     * <p>
     * Example:
     * 
     * <pre>
     * 
     * lexAnalyzer.setBreakIteratorByFilename(&quot;/path/to/myfile.brk&quot;);
     * 
     * </pre>
     * 
     * @param filename
     *            specifies the file name of the BreakIteratorRules file to use.
     * 
     * @throws DLTException
     *             if the file name is null or empty
     */
    public void setBreakIteratorByFilename (String filename) throws DLTException {
        // Null and empty names are rejected here, before the analyzer sees them.
        if (filename == null || filename.length () == 0)
            throw new DLTException (Messages.getString("invalid.parameter"));
        uan.setBreakIteratorByFilename (filename);
    }
    /**
     * Force decomposition rule set by filename.
     * 
     * <p>
     * This method allows override of decomposition rules with custom rules located in the file specified.
     * <p>
     * Example:
     * 
     * <pre>
     * 
     *    lexAnalyzer.setDecompositionRulesByFileName(&quot;/path/to/DECOsets_RULESdump.txt&quot;);
     * 
     * </pre>
     * 
     * 
     * @param filename
     *            specifies the file name of the DecomposionRules file to use.
     * 
     * @throws DLTException
     *             if the file name is null or empty
     */
    public void setDecompositionRulesByFilename (String filename) throws DLTException {
        if (filename == null || filename.length () == 0) 
            throw new DLTException (Messages.getString("invalid.parameter"));
        // The factory builds the rule set first. Its exceptions propagate and leave the analyzer's
        // current rules in place.
        uan.setDecompositionRules(DecompositionRuleSetFactory.getDecompositionRulesByFilename(filename));
    }

    /**
     * Sets processing mode. This method should be used to override the processing mode used
     * for analyzed text. The value should be one of these constants:
     * <dl compact>
     * <dt>PROCMODE_ALLCASE</dt>
     * <dd>process tokens in order to maximize recall (i.e. all tokens which strings match)</dd>
     * <dt>PROCMODE_LOWERCASE</dt>
     * <dd>process token in order to maximize precision (i.e. only tokens capitalized as dict. form)</dd>
     * <dt>PROCMODE_MW_PROCESSING</dt>
     * <dd>process MW parsing stream, retrieve tokens using object.toString()</dd>
     * <dt>PROCMODE_MW_BUILDING</dt>
     * <dd>process MW parsing stream, retrieve tokens using object.getAttName()</dd>
     * </dl>
     * <pre>
     * Example:
     * 
     *      dltSession.setProcessingMode(DLTSession.PROCMODE_LOWERCASE);
     * </pre>
     * 
     * @param procMode Parameter to specify one of the valid processing modes supported by the analyzer.
     */
    public void setProcessingMode (int procMode) {
        uan.setProcessingMode (procMode);
    }

    /**
     * Set case sensitive mode for morphological parsing.
     * 
     * <p>
     * Turning case sensitivity on means that the resulting morphological parse
     * will only be valid if the case of the words being analyzed matches the case of the lexical entries in the
     * currently loaded dictionary/ies.
     * 
     * <p>
     * Example:
     * 
     * <pre>
     * 
     *     lexAnalyzer.setCaseStrictMode(true);
     * 
     * </pre>
     * 
     * 
     * @param on
     *            Parameter to turn on or off case-sensitive mode
     * 
     */
    public void setCaseStrictMode (boolean on) {
        uan.setCaseStrictMode (on);
    }

    /**
     * Set guessing mode for morphological parsing.
     * 
     * <p>
     * Vaild values could be:
     * 
     * <p>
     * LANG_GUESS_NONE (guessing is off)
     * 
     * <p>
     * LANG_GUESS_NUM (only treat the case where the token is a number)
     * 
     * <p>
     * LANG_GUESS_SUFFIX (guess using the token suffix)
     * 
     * <p>
     * Example:
     * 
     * <pre>
     * 
     *     lexAnalyzer.setGuessingMode (ParseDictionary.LANG_GUESS_NUM);
     * 
     * </pre>
     * 
     * 
     * @param guesser
     *            the guessing mode
     * 
     */
    public void setGuessingMode (int guesser) {
        uan.setGuessingMode (guesser);
    }

    /**
     * Set an additional rule for transliteration.
     * 
     * <p>
     * Example:
     * 
     * <pre>
     * 
     *     lexAnalyzer.setTransliteratorRuleByFilename("Hex-Any;Greek-Latin");
     * 
     * </pre>
     * 
     * 
     * @param translitRule
     *            Parameter to set a transliterator rule as a String
     * 
     */
    public void setTransliteratorRuleByFilename (String translitRule) {
        uan.setTransliteratorRuleByFilename (translitRule);
    }

    /**
     * Set the arrays of Dictionary objects to use for this analyzer.
     * 
     * @param dicts
     *            first array of Dictionary objects to attach
     * @param secondDicts
     *            second array of Dictionary objects to attach
     * @param thirdDicts
     *            third array of Dictionary objects to attach
     * 
     * @throws DLTException
     *             DLTException
     */
    public void setDictionaries (Dictionary[] dicts, Dictionary secondDicts[], Dictionary thirdDicts[]) throws DLTException {
        uan.setDictionaries (dicts, secondDicts, thirdDicts);
    }

    /**
     * Set the arrays of Dictionary objects to use for this analyzer.
     * 
     * @param dicts
     *            first array of Dictionary objects to attach
     * @param secondDicts
     *            second array of Dictionary objects to attach
     * @param thirdDicts
     *            third array of Dictionary objects to attach
     * @param fourthDicts
     *            fourth array of Dictionary objects to attach
     * @throws DLTException
     *             DLTException
     */
    public void setDictionaries (Dictionary[] dicts, Dictionary secondDicts[], Dictionary thirdDicts[], Dictionary[] fourthDicts) throws DLTException {
        uan.setDictionaries (dicts, secondDicts, thirdDicts, fourthDicts);
    }

    /**
     * Opens the given dictionaries with a capacity of 1 and no sentence frame.
     * 
     * @param dicts
     *            array of Dictionary objects
     * @param flags
     *            opening flags
     * 
     * @throws DLTException
     *             DLTException
     */
    public void open (Dictionary[] dicts, int flags) throws DLTException {
        // Defaults are capacity 1, sentence frame 0 and a lex session.
        open (dicts, flags, 1, 0, DLTSESSION_LEX);
    }

    /**
     * Opens the given dictionaries as a lex session.
     * 
     * @param dicts
     *            array of Dictionary objects
     * @param flags
     *            opening flags
     * @param capacity
     *            specify a fixed limit of the number of cached delays
     * @param sentenceframe
     *            sentence frame
     * 
     * @throws DLTException
     */
    public void open (Dictionary[] dicts, int flags, int capacity, int sentenceframe) throws DLTException {
        open (dicts, flags, capacity, sentenceframe, DLTSESSION_LEX);
    }

    /**
     * Synchronized like the processText methods, so this open cannot run while one of them runs on
     * the same session.
     */
    public synchronized void open (Dictionary[] dicts, int flags, int capacity, int sentenceframe, int sessionType) throws DLTException {
        // The type and the back reference are set before uan.open, so both are in place while it
        // runs.
        this.sessionType = sessionType;
        uan.parentSession = this;        // TODO: remove reference from UniLexAnalyzer to enclosing
                                        // Session
        uan.open (dicts, flags, capacity, sentenceframe);
    }

    /**
     * Opens the analyzer as a lex session without explicitly given dictionaries.
     * @param flags opening flags
     * @param capacity specify a fixed limit of the number of cached delays
     * @param sentenceframe sentence frame
     * @throws DLTException 
     * 
     */
    public void open (int flags, int capacity, int sentenceframe) throws DLTException {
        // Always opens as a lex session.
        sessionType = DLTSESSION_LEX;
        uan.parentSession = this;        // TODO: remove reference from UniLexAnalyzer to enclosing
                                        // Session
        uan.open (flags, capacity, sentenceframe);
    }

	/**
     * Run a text string through the currently opened session 
     * options.
     * <p>
     * Simple processing without callbacks for debugging API use only. Only output of the first fork is returned.
     * @param buffer
     *            the text to parse
     *
     * @return returns results
     *
     * @throws DLTException
     *             DLTException
     */
    @Deprecated
    public synchronized LPS processText (String buffer) throws DLTException {
        // Only for debugging, as the method comment says.
        return processText (new StringCharacterIterator (buffer));
    }

    @Deprecated
    public synchronized LPS processText (CharacterIterator buffer) throws DLTException
    {
        SimpleParsingStream psl = new SimpleParsingStream();
        uan.processText(buffer, psl);
        // The LPS starts at the node after the one getFirst returns.
        return new LPS (psl.getFirst ().next);
    }

    /**
     * Run a stream through the currently opened session options.
     * 
     * @param stream
     *            the stream to parse
     * @param callback
     *            class that implements the ParsingStream interface
     *
     * @throws DLTException
     *             DLTException
     */
    public synchronized void processText (CharacterIterator stream, ParsingStream callback) throws DLTException {
        // The callback receives the analyzer's calls directly, with no wrapping stream.
        uan.processText (stream, callback);
    }

    /**
     * Run a stream through the currently opened session options,
     * delaying the output by the given parameter.
     * 
     * @param stream
     *            the stream to parse
     * @param callback
     *            class that implements the LemmaParsingStream interface
     * @param parameter
     *            delay parameter
     *
     * @throws DLTException
     *             DLTException
     */
    public synchronized void delayProcessedText (CharacterIterator stream, LemmaParsingStream callback, int parameter) throws DLTException {
        // A new delay stream is created on each call, so no delayed output carries over between
        // calls.
        DelayParsingStream dpstream = new DelayParsingStream (callback, parameter, stream);
        uan.processText (stream, dpstream);
    }

    /**
     * Run a stream through the currently opened session options,
     * delaying the output by paragraph.
     * 
     * @param stream
     *            the stream to parse
     * @param callback
     *            class that implements the LemmaParsingStream interface
     *
     * @throws DLTException
     *             DLTException
     */
    public synchronized void delayProcessedText (CharacterIterator stream, LemmaParsingStream callback) throws DLTException {
       delayProcessedText (stream, callback, Delay_paragraph);
    }

    public static final int Delay_sentence = 2;
    public static final int Delay_paragraph = 1;

    /**
     * Run a stream through the currently opened session options.
     * 
     * @param stream
     *            the stream to parse
     * @param callback
     *            class that implements the LemmaParsingStream interface
     *
     * @throws DLTException
     *             DLTException
     */
    public synchronized void processText (CharacterIterator stream, LemmaParsingStream callback) throws DLTException {
        // Each call wraps the callback in a new PreLemmatization over the same stream.
        PreLemmatization lemmatization = new PreLemmatization (callback, stream);
        uan.processText (stream, lemmatization);
    }

    /**
     * Run a stream through the currently opened session options.
     * 
     * @param stream
     *            the stream to parse
     * @param callback
     *            class that implements the ClassificationParsingStream interface
     * @throws DLTException
     *             DLTException
     */

    public synchronized void processText (CharacterIterator stream, ClassificationParsingStream callback) throws DLTException {
        // The composer is given the analyzer as well as the callback.
        ClassificationMWUParsingStreamImpl composer = new ClassificationMWUParsingStreamImpl (uan, callback);
        uan.processText (stream, composer);
    }

    /**
     * <b>processStreamMW</b>
     * 
     * <p>
     * A MWU parser processes an input stream containing all tokens.
     * 
     * @param stream
     *            the input stream
     * @param callback
     *            class that implements the ParsingStream interface
     * @throws DLTException
     *             DLTException
     */
    public synchronized void processTextMW (CharacterIterator stream, ParsingStream callback) throws DLTException {
    	// The MWU overloads pass the callback straight to the analyzer without wrapping it.
    	uan.processTextMW(stream, callback);
    }

    /**
     * <b>processStreamMW</b>
     * 
     * <p>
     * A MWU parser processes an input stream containing all tokens.
     * 
     * @param stream
     *            the input stream
     * @param callback
     *            class that implements the ClassificationParsingStream interface
     * @throws DLTException
     *             DLTException
     */
    public synchronized void processTextMW (CharacterIterator stream, ClassificationParsingStream callback) throws DLTException {
    	uan.processTextMW(stream, callback);
    }
    
	/**
	 * <b>processStreamMW</b>
	 * 
	 * <p>
	 * A MWU parser processes an input stream containing all tokens.
	 * 
	 * @param stream
	 *            the input stream
	 * @param callback
	 *            class that implements the ClassificationParsingStream interface
	 * @param boundary
	 *            one of the MW_BOUNDARY constants
	 * @param style
	 *            one of the MW_STYLE constants
	 * @throws DLTException
	 *             DLTException
	 */
    public synchronized void processTextMW (CharacterIterator stream, ClassificationParsingStream callback, int boundary, int style) throws DLTException { 
    	// boundary and style are passed on unchecked; the expected values are the MW_BOUNDARY and
    	// MW_STYLE constants.
    	uan.processTextMW(stream, callback, boundary, style);
    }
    
	/**
	 * <b>processStreamMW</b>
	 * 
	 * <p>
	 * A MWU parser processes an input stream containing all tokens.
	 * 
	 * @param stream
	 *            the input stream
	 * @param callback
	 *            class that implements the ParsingStream interface
	 * @param boundary
	 *            one of the MW_BOUNDARY constants
	 * @param style
	 *            one of the MW_STYLE constants
	 * @throws DLTException
	 *             DLTException
	 */
    public synchronized void processTextMW (CharacterIterator stream, ParsingStream callback, int boundary, int style) throws DLTException { 
    	uan.processTextMW(stream, callback, boundary, style);
    }

    /**
	 * Closes the analyzer; a DLTException is rethrown as an Error.
	 */
    public synchronized void close () {
    	try {
			// A DLTException from closing becomes an unchecked Error. Only its message is kept;
			// the exception itself is not attached as the cause.
			uan.close ();
		} catch (DLTException e) {
			throw new Error (e.getMessage());
		}
    }

    /**
     * Nothing is released here.
     */
    public void dispose () {
    }

    public boolean valid () {
        // Always true.
        return true;
    }

	/**
	 * Compatibility - single buffer parsing.
	 * 
	 * @deprecated use processText (CharacterIterator, ParsingStream) alternatively.
	 *
	 */
	@Deprecated
	public synchronized void processTextBuffered (char[] ch, int start, int end, ParsingStream callback)
	throws DLTException
	{
		// The whole array becomes the text, and iteration covers [start, end) beginning at start.
		// Iterator indices therefore count from the array's first char: start 5 and end 9 cover
		// ch[5] to ch[8]. StringCharacterIterator throws IllegalArgumentException if the range
		// does not fit the array.
		StringCharacterIterator stream = new StringCharacterIterator (new String(ch), start, end, start);
		
		uan.processText (stream, callback);
	}

	public int getCaseHandlingMethod() {
		return uan.getCaseHandlingMethod();
	}

	public void setCaseHandlingMethod(int caseHandlingMethod) {
		uan.setCaseHandlingMethod(caseHandlingMethod);
	}
	
    /*
     * Possible processing modes.
     */
    
    /**
     * process tokens in order to maximize recall (i.e. all tokens which strings match)
     */
    public final static int PROCMODE_ALLCASE      = 1;
    /**
     * process token in order to maximize precision (i.e. only tokens capitalized as dict. form)
     */        
    public final static int PROCMODE_LOWERCASE    = 3;
    /**
     * process MW parsing stream, retrieve tokens using object.toString() (default uses dict. form)
     */        
    public final static int PROCMODE_MW_PROCESSING= 3;
    /**
     * process MW parsing stream, retrieve tokens using object.getAttName() (default uses object.getDictionaryForm())
     */        
    public final static int PROCMODE_MW_BUILDING = 4;

    /*
     * Possible boundary definitions for MW building.
     */

    /**
     * sentence boundaries force MWU boundaries
     */
    public final static int MW_BOUNDARY_SENTENCE     = 1;
    /**
     * paragraphs force MWU boundaries
     */          
    public final static int MW_BOUNDARY_PARAGRAPH    = 2;
    /**
     * the complete stream is considered as a single block
     */            
    public final static int MW_BOUNDARY_END = 3;
            
    /**
     * as met
     */
    public final static int MW_STYLE_AS_MET              = 1; 
    /**
     * longest only
     */            
    public final static int MW_STYLE_LONGEST_ONLY        = 2; 
    /**
     * logical order from startpoint, return to last bp, if exists
     */            
    public final static int MW_STYLE_LOGICAL_ORDER = 3; 
    /**
     * longest MWU returned (with existing breakpoints) and any tokens uncovered by MWUs
     */
    public final static int MW_STYLE_LONGEST_MW_AND_TOKENS = 4; 

}
