package com.ibm.dltj;

import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.LemmaParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.ClassificationMWUParsingStreamImpl;
import com.ibm.dltj.parser.impl.DelayParsingStream;
import com.ibm.dltj.parser.impl.PreLemmatization;
import com.ibm.dltj.parser.impl.SimpleParsingStream;
import org.apache.commons.io.IOUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

/**
 * This class implements the API for DLTJ Session objects [both Base Session objects and
 * SpellChecker Session objects]. To initiate programmatic linguistic analysis, the calling
 * application first constructs a Session and then opens it with a set of zero or more
 * Dictionary objects.
 */
public class Session implements UniLexAnalyzerConstants {

    /**
     * The analyzer used by this session.
     */
    UniLexAnalyzer uan;

    /**
     * This particular session is a DLText session.
     */
    public static final int DLTSESSION_LEX   = 0;

    /**
     * This particular session is a Spellchecker session.
     */
    public static final int DLTSESSION_SPELL = 1;

    /**
     * The default is that we are dealing with a DLText session and not a SpellCheckSession.
     */
    public int sessionType = DLTSESSION_LEX;

    /**
     * Number of sentences to delay.
     */
    static public final int Delay_sentence = 2;

    /**
     * Number of paragraphs to delay [used by delayProcessedText].
     */
    static public final int Delay_paragraph = 1;

    /**
     * Use the All Case Mode.
     */
    static public final int PROCMODE_ALLCASE = 1;

    /**
     * Use the Lower Case Mode.
     */
    static public final int PROCMODE_LOWERCASE = 3;

    /**
     * Multi-word processing mode.
     */
    static public final int PROCMODE_MW_PROCESSING = 3;

    /**
     * Multi-word building mode.
     */
    static public final int PROCMODE_MW_BUILDING = 4;

    /**
     * Set a Multi-Word Boundary after each sentence.
     */
    public static final int MW_BOUNDARY_SENTENCE   = 1;

    /**
     * Set a Multi-Word Boundary after each paragraph.
     */
    public static final int MW_BOUNDARY_PARAGRAPH  = 2;

    /**
     * Set a Multi-Word Boundary at end of the CI for
     * the processTextMW(CharacterIterator ci, ...) methods.
     */
    public static final int MW_BOUNDARY_END        = 3;

    /**
     * Multi-Word Style: wrap as met.
     */
    public static final int MW_STYLE_AS_MET        = 1;

    /**
     * Multi-Word Style: longest only.
     */
    public static final int MW_STYLE_LONGEST_ONLY  = 2;

    /**
     * Multi-Word Style: logical order.
     */
    public static final int MW_STYLE_LOGICAL_ORDER = 3;

    /**
     * Multi-Word Style: longest plus tokens.
     */
    public static final int MW_STYLE_LONGEST_MW_AND_TOKENS = 4;

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2010.\n\n";
    }

    /**
     * This constructor allows to subclass the Session class. The subclass then has to
     * call one of the open methods.
     */
    protected Session() {
    }

    /**
     * Create a UniLex analyzer which loads the RBBI that corresponds to the passed locale string. This analyser is used when
     * processing the text passed to the analyser. The locale string has the format LanguageCode_CountryCode.
     *
     * @param localeString     the locale string to use to identify a specific RBBI [format is LanguageCode_CountryCode].
     * @throws DLTException    if there is problem creating analyser.
     */
    public Session (String localeString) throws DLTException {
        // Every other Session method goes through uan, so a failure here leaves no usable session.
        uan = UniLexAnalyzer.getUniLexAnalyzer(localeString);
    }

    /**
     * Create a UniLex analyzer which loads the RBBI that corresponds to the passed locale. This analyser is used when
     * processing the text passed to the analyser.
     *
     * @param locale            the locale to use to identify a specific RBBI.
     * @throws DLTException     if there is problem creating analyser.
     */
    public Session (Locale locale) throws DLTException {
        uan = UniLexAnalyzer.getUniLexAnalyzer(locale);
    }

    /**
     * Set the current UAN session's break iterator by the locale string.
     *
     * @param localeString        the locale String to use to identify a specific RBBI.
     * @throws DLTException        if there is an error setting the RBBI.
     */
    public void setBreakIteratorByLocaleString(String localeString) throws DLTException {
        uan.setBreakIteratorByLocaleString(localeString);
    }

    /**
     * Set the current UAN session's breakiterator by its filename.
     * Prerequisite: the filename of the RBBI must not be null or empty.
     *
     * @param filename             the name of the file which contains the RBBI rules.
     * @throws DLTException        if the filename is null or empty, or there is an error setting the RBBI.
     */
    public void setBreakIteratorByFilename(String filename) throws DLTException {
        // Rejected here, so a null or empty name never reaches the analyzer.
        if (filename == null || filename.length() == 0)
            throw new DLTException(Messages.getString("invalid.parameter"));
        uan.setBreakIteratorByFilename(filename);
    }

    /**
     * Set the compound decomposition rules to be used.
     * Prerequisite: the name of the file of the decomposition rules must not be null or empty.
     *
     * @param filename            the name of the file containing the decomposition rules.
     *
     * @throws DLTException        if there is an error loading or setting the decomposition rules.
     */
    public void setDecompositionRulesByFilename(String filename) throws DLTException {
        if (filename == null || filename.length() == 0)
            throw new DLTException(Messages.getString("invalid.parameter"));
        FileInputStream in = null;
        try {
            // The rules are read at once from the file. Any IOException, including
            // FileNotFoundException, becomes a DLTException that carries only the original
            // message.
            in = new FileInputStream(filename);
            uan.setDecompositionRules(new DecompositionRuleSet(new DataInputStream(in)));
        }
        catch (IOException e) {
            throw new DLTException(Messages.format("exception.read.decomp", e.getMessage()));
        }
        finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Set the processing mode.
     *
     * @param mode         the processing mode to use to look up the text being tokenized (one of the PROCMODE_ constants).
     */
    public void setProcessingMode(int mode) {
        // Passed through without a range check. The open methods also hand their own
        // processingMode to the analyzer.
        uan.setProcessingMode(mode);
    }

    /**
     *  Configure case sensitivity for all dictionaries. If argument is true, then case strict lookups are imposed for all dictionaries.
     *
     *  @param  strictMode  Set lookup behaviour to strict.
     */
    public void setCaseStrictMode( boolean strictMode ){
        uan.setCaseStrictMode( strictMode );
    }

    /**
     * Set the guessing mode used on unknown tokens.
     *
     * @param mode          the guessing mode to use.
     */
    public void setGuessingMode(int mode) {
        uan.setGuessingMode(mode);
    }

    /**
     * Set the name of the resource containing the Transliteration rules.
     *
     * @param filename      the name of the resource that contains the Transliteration rules.
     */
    public void setTransliteratorRuleByFilename(String filename) {
        uan.setTransliteratorRuleByFilename(filename);
    }

    /**
     * Adds preloaded Dictionary(s) to the UAN.
     *
     * @param languageSpecificDicts     array of dictionaries used for this language.
     * @param defaultAddenda            addenda dictionary.
     * @param universalDicts            array of dictionaries that are universal.
     *
     * @throws DLTException             if an invalid argument is detected.
     *
     */
    public void setDictionaries(Dictionary[] languageSpecificDicts, Dictionary[] defaultAddenda,
                                   Dictionary[] universalDicts)
        throws DLTException {
        // Passed through unchanged. Argument checks and the DLTException come from the analyzer.
        uan.setDictionaries(languageSpecificDicts, defaultAddenda, universalDicts);
    }

    /**
     * Adds preloaded Dictionary(s) to the UAN.
     *
     * @param languageSpecificDicts     array of dictionaries used for this language.
     * @param defaultAddenda            addenda dictionary.
     * @param gazetteers                array of gazetteer dictionaries.
     * @param privateDicts              set of dictionaries that contain exceptions.
     * @throws DLTException             if an invalid argument is detected.
     *
     */
    public void setDictionaries(Dictionary[] languageSpecificDicts, Dictionary[] defaultAddenda,
                                   Dictionary[] gazetteers, Dictionary[] privateDicts)
        throws DLTException {
        uan.setDictionaries(languageSpecificDicts, defaultAddenda, gazetteers, privateDicts);
    }

    /**
     * Opens the Session. This method *must* be called by the caller before any processText()
     * invocation.
     *
     * @param dictionaries       array of loaded dictionaries to search during text analysis.
     * @param addendaIndex       index of addenda dictionary (-1 if there is no addenda).
     *
     * @throws DLTException             if an exception occurs setting the configuration.
     */
    public void open ( Dictionary[ ] dictionaries , int addendaIndex ) throws DLTException {
        // Defaults to PROCMODE_ALLCASE, search order 0 and DLTSESSION_LEX. The five-argument open
        // is called virtually, so a subclass that overrides it also intercepts this overload.
        open(dictionaries, addendaIndex, PROCMODE_ALLCASE, 0, 0);
    }

    /**
     * Opens the Session. This method *must* be called by the caller before any processText()
     * invocation.
     *
     * @param dictionaries          array of dictionaries.
     * @param addendaIndex          index of addenda dictionary (-1 if there is no addenda).
     * @param processingMode        one of the PROCMODE_ constants.
     * @param initialSearchOrder    the initial search order.
     *
     * @throws DLTException             if an exception occurs setting the configuration.
     */
    public void open(Dictionary[] dictionaries, int addendaIndex, int processingMode, int initialSearchOrder)
        throws DLTException {
        // Session type 0 is DLTSESSION_LEX. The call dispatches virtually, as in the overload
        // above.
        open(dictionaries, addendaIndex, processingMode, initialSearchOrder, 0);
    }

    /**
     * Opens the Session with the given session type.
     *
     * @param dictionaries          array of dictionaries.
     * @param addendaIndex          index of addenda dictionary (-1 if there is no addenda).
     * @param processingMode        one of the PROCMODE_ constants.
     * @param initialSearchOrder    the initial search order.
     * @param sessionType           one of the DLTSESSION_ constants.
     *
     * @throws DLTException             if an exception occurs setting the configuration.
     */
    public synchronized void open(Dictionary[] dictionaries, int addendaIndex, int processingMode,
                                  int initialSearchOrder, int sessionType)
        throws DLTException {
        // The type and the analyzer's back-reference are stored before uan.open runs, so they stay
        // set even when uan.open throws.
        this.sessionType = sessionType;
        uan.parentSession = this;
        uan.open(dictionaries, addendaIndex, processingMode, initialSearchOrder);
    }

    /**
     * Opens the Session using the dictionaries already known to the analyzer.
     *
     * @param processingMode        one of the PROCMODE_ constants.
     * @param initialSearchOrder    the initial search order.
     *
     * @throws DLTException             if an exception occurs setting the configuration.
     */
    public void open(int processingMode, int initialSearchOrder, int dummy) throws DLTException {
        // This overload always marks the session as a DLText session. It opens with the
        // dictionaries already given to the analyzer, for example through setDictionaries.
        sessionType = DLTSESSION_LEX;
        uan.parentSession = this;
        uan.open(processingMode, initialSearchOrder, dummy);
    }

    /**
     * Analyses the passed text.
     *
     * @param text          the text to analyse.
     *
     * @return              the first LPS of the analysed text.
     *
     * @throws DLTException if an exception occurs processing the text.
     */
    public synchronized LPS processText(String text) throws DLTException {
        // A null text makes StringCharacterIterator throw NullPointerException before any analysis
        // starts.
        return processText(new StringCharacterIterator(text));
    }

    /**
     * Analyses the passed CharacterIterator.
     * Prerequisite: the argument CharacterIterator must not be null.
     *
     * @param ci            the CharacterIterator to analyse.
     *
     * @return              the first LPS of the analysed text.
     *
     * @throws DLTException if an exception occurs processing the CharacterIterator.
     */
    public synchronized LPS processText(CharacterIterator ci) throws DLTException {
        // All processText variants are synchronized on the session, so one session analyses one
        // text at a time.
        SimpleParsingStream builder = new SimpleParsingStream();
        uan.processText(ci, builder);
        // The returned LPS begins at the node after getFirst(), so the builder's first node is
        // never handed to the caller. A new builder per call keeps the results of separate calls
        // apart.
        return new LPS(builder.getFirst().next);
    }

    /**
     * The text is analysed and the resulting sequence of tokens is passed to the given parsing stream.
     *
     * @param ci            the CharacterIterator to analyse.
     * @param parsingStream the stream receiving the analysed text.
     *
     * @throws DLTException if an exception occurs processing the CharacterIterator.
     */
    public synchronized void processText(CharacterIterator ci, ParsingStream parsingStream)
        throws DLTException {
        uan.processText(ci, parsingStream);
    }

    /**
     * The text is analysed and passed to the given lemma parsing stream with a delay.
     *
     * @param ci            the CharacterIterator to analyse.
     * @param parsingStream the stream receiving the analysed text.
     * @param breakpoint    delay count.
     *
     * @throws DLTException if an exception occurs processing the CharacterIterator.
     */
    public synchronized void delayProcessedText(CharacterIterator ci, LemmaParsingStream parsingStream, int breakpoint)
        throws DLTException {
        // A new wrapper per call, so no delayed state carries over from one call to the next. The
        // wrapper also receives ci, the iterator the analyzer reads.
        DelayParsingStream delayPS = new DelayParsingStream(parsingStream, breakpoint, ci);
        uan.processText(ci, delayPS);
    }

    public synchronized void delayProcessedText(CharacterIterator ci, LemmaParsingStream parsingStream)
        throws DLTException {
        delayProcessedText(ci, parsingStream, Delay_paragraph);
    }

    /**
     * The text is analysed and passed through a pre-lemmatization step to the given lemma parsing stream.
     *
     * @param ci             the CharacterIterator to analyse.
     * @param parsingStream  the stream receiving the analysed text.
     * @throws DLTException if an exception occurs processing the CharacterIterator.
     */
    public synchronized void processText(CharacterIterator ci, LemmaParsingStream parsingStream)
        throws DLTException {
        // Overloads are picked by the argument's static type. This pre-lemmatization wrapping
        // happens only when the stream is declared as a LemmaParsingStream; one declared as a
        // ParsingStream goes straight to the analyzer.
        PreLemmatization preLemmatization = new PreLemmatization(parsingStream, ci);
        uan.processText(ci, preLemmatization);
    }

    /**
     * The text is analysed and passed to the given classification parsing stream.
     *
     * @param ci             the CharacterIterator to analyse.
     * @param parsingStream  the stream receiving the analysed text.
     *
     * @throws DLTException if an exception occurs processing the CharacterIterator.
     */
    public synchronized void processText(CharacterIterator ci, ClassificationParsingStream parsingStream)
        throws DLTException {
        // A fresh wrapper over uan and the caller's stream is built for each call, so no wrapper
        // state carries over between calls.
        ClassificationMWUParsingStreamImpl mwuParsingStream = new ClassificationMWUParsingStreamImpl(uan, parsingStream);
        uan.processText(ci, mwuParsingStream);
    }

    /**
     * The text is analysed with multi-word processing and passed to the given parsing stream.
     *
     * @param ci             the CharacterIterator to analyse.
     * @param parsingStream  the stream receiving the analysed text.
     * @throws DLTException if an exception occurs processing the CharacterIterator.
     */
    public synchronized void processTextMW(CharacterIterator ci, ParsingStream parsingStream)
        throws DLTException {
        // As with processText, the static type of parsingStream picks the overload: a
        // ClassificationParsingStream declared as a ParsingStream takes this plain variant.
        uan.processTextMW(ci, parsingStream);
    }

    /**
     * The text is analysed with multi-word processing and passed to the given classification parsing stream.
     *
     * @param ci             the CharacterIterator to analyse.
     * @param parsingStream  the stream receiving the analysed text.
     *
     * @throws DLTException  if an exception occurs processing the CharacterIterator.
     */
    public synchronized void processTextMW(CharacterIterator ci,
                                           ClassificationParsingStream parsingStream)
        throws DLTException {
        uan.processTextMW(ci, parsingStream);
    }

    /**
     * The text is analysed with multi-word processing and passed to the given parsing stream.
     *
     * @param ci             the CharacterIterator to analyse.
     * @param parsingStream  the stream receiving the analysed text.
     * @param mwBoundary     one of the MW_BOUNDARY_ constants.
     * @param mwStyle        one of the MW_STYLE_ constants.
     *
     * @throws DLTException if an exception occurs processing the CharacterIterator.
     */
    public synchronized void processTextMW(CharacterIterator ci, ParsingStream parsingStream,
                                           int mwBoundary, int mwStyle)
        throws DLTException {
        // Boundary and style are passed through unchecked.
        uan.processTextMW(ci, parsingStream, mwBoundary, mwStyle);
    }

    /**
     * The text is analysed with multi-word processing and passed to the given classification parsing stream.
     *
     * @param ci             the CharacterIterator to analyse.
     * @param parsingStream  the stream receiving the analysed text.
     * @param mwBoundary     one of the MW_BOUNDARY_ constants.
     * @param mwStyle        one of the MW_STYLE_ constants.
     *
     * @throws DLTException if an exception occurs processing the CharacterIterator.
     */
    public synchronized void processTextMW(CharacterIterator ci, ClassificationParsingStream parsingStream,
                                           int mwBoundary, int mwStyle)
        throws DLTException {
        uan.processTextMW(ci, parsingStream, mwBoundary, mwStyle);
    }

    /**
     * Close the current Session. The UAN session cannot be used unless an open() method is
     * invoked again.
     */
    public synchronized void close() {
        try {
            uan.close();
        } catch (DLTException e) {
            // DLTException is rethrown as java.lang.Error, so close needs no throws clause. Only
            // the message survives; the original exception is not kept as a cause.
            throw new Error(e.getMessage());
        }
    }

    /**
     * Dispose the session. There is nothing to be done here.
     */
    public void dispose() {
    }

    /**
     * Tell if the session is initialised.
     *
     * @return true if the session is initialised.
     */
    public boolean valid() {
        // Always true. This class keeps no open or closed state to report.
        return true;
    }

    /**
     * Analyses the part of the buffer between offset and end.
     */
    public synchronized void processTextBuffered(char[] buf, int offset, int end, ParsingStream parsingStream)
        throws DLTException {
        // end is an index into buf, not a length: the iterator covers buf[offset, end) and starts
        // at offset. The whole buffer becomes a String, but the analysis sees only that range.
        // StringCharacterIterator throws IllegalArgumentException unless 0 <= offset <= end <=
        // buf.length.
        CharacterIterator safeChunk = new StringCharacterIterator(new String(buf), offset, end, offset);
        uan.processText(safeChunk, parsingStream);
    }

    /**
     * Retrieve the case handling method used for lexical lookups.
     *
     * @return The case handling method
     * @see #setCaseHandlingMethod(int)
     */
    public int getCaseHandlingMethod() {
        return uan.getCaseHandlingMethod();
    }

    /**
     * Set the case handling method used for lexical lookups.
     *
     * @param method The new case handling method to use.
     *
     * @see #getCaseHandlingMethod()
     */
    public void setCaseHandlingMethod(int method) {
        uan.setCaseHandlingMethod(method);
    }

}
