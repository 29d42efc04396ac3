package com.ibm.dltj;

import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.SilentParsingStream;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;

/**
 * This session class is used to access the language identification mode of 
 * UniLex. The processText action is not supported by this class and returns
 * null; use identifyLanguage instead.
 *
 */
public class LangIDSession extends Session
{
    /** 
     * The reserved locale identifier 'c' is used as the UniLex data for the 
     * language identification dictionaries.
     */
    private static final ULocale LANG_ID = new ULocale("c");

    /**
     * The copyright message.
     * @return The copyright message.
     */
    static String getCopyright()
    {
        return "\n\n(C) Copyright Example Vendor Ltd. 2003, 2013.\n\n";
    }
    
    /** Creates a session backed by the language identification analyzer. */
    public LangIDSession() throws DLTException
    {
        super();
        // This replaces the analyzer installed by super() with the language identification
        // analyzer. Every cast to UniLexAnalyzerC in this class relies on it.
        uan = new UniLexAnalyzerC(LANG_ID);
    }

    /** Opens the given dictionaries with the fixed language identification settings. */
    public void open(Dictionary[] dictionaries) throws DLTException
    {
        // Every open overload ends here with the fixed values 1, 0, 0, 0, so the mask, prune, pad
        // and capacity passed by callers are ignored.
        open(dictionaries, 1, 0, 0, 0);
    }
    
    /** {@inheritDoc} */
    @Override
    public void open(Dictionary[] dictionaries, int mask) throws DLTException
    {
        // The mask is ignored.
        open(dictionaries);
    }

    /** {@inheritDoc} */
    @Override
    public void open(Dictionary[] dictionaries, int mask, int prune, int pad)
            throws DLTException
    {
        // The mask, prune and pad values are ignored.
        open(dictionaries);
    }

    /** {@inheritDoc} */
    @Override
    synchronized public void open(Dictionary[] dictionaries, int mask, int prune, 
            int pad, int capacity) throws DLTException
    {
        // This must call super directly. Calling open(dictionaries) here would loop back into this
        // override without end.
        super.open(dictionaries, 1, 0, 0, 0);
    }

    /** Identifies the language of the given text using a silent parsing stream. */
    synchronized public LanguageGuess[] identifyLanguage(CharacterIterator ci)
        throws DLTException
    {
        // Only the classification result is read, so the stream contents are not needed.
        return identifyLanguagePS(ci, new SilentParsingStream());
    }
    
    /**
     * This method identifies the language of the given character iterator content
     * which is being provided to the creator of the parsing stream. Because the 
     * parsing stream will not be populated, the no-op stream is recommended.
     *  
     * @param ci  the character iterator to be language identified
     * @param parsingStream the parsing stream which will be used 
     * @return the {@link LanguageGuess} objects containing the results of the 
     *      language identification
     * @throws DLTException if an error occurs during language identification
     */
    synchronized public LanguageGuess[] identifyLanguagePS(CharacterIterator ci, 
            ParsingStream parsingStream) throws DLTException
    {
        // These settings are applied on every call because the analyzer is shared by all methods
        // of the session. The bit set in _hints is never cleared here.
        uan.setProcessingMode(1);
        uan.setCaseStrictMode(false);
        uan._hints |= 2;
        uan.processText(ci, parsingStream);
        // The result is read from the analyzer after processText returns. The parsing stream's
        // contents play no part in it.
        return((UniLexAnalyzerC)uan).getClassificationResult();
    }

    /**
     * This method is intentionally not implemented by this class.
     * 
     * @deprecated  see {@link #identifyLanguage(CharacterIterator)} for details
     */
    @Override
    @Deprecated
    synchronized public LPS processText(CharacterIterator ci)
    {
        // This always returns null. Use identifyLanguage instead.
        return null;
    }

    /**
     * Reset the member variables used by the language identification process.
     * See {@link UniLexAnalyzerC#reset()} for further information.
     */
    synchronized public void reset()
    {
        ((UniLexAnalyzerC)uan).reset();
    }

    /** Returns the maximum number of characters examined. */
    synchronized public int getMaxCharsToExamine()
    {
        return ((UniLexAnalyzerC)uan).getMaxCharsToExamine();
    }

    /** Sets the maximum number of characters examined. */
    synchronized public void setMaxCharsToExamine(int nChars)
    {
        ((UniLexAnalyzerC)uan).setMaxCharsToExamine(nChars);
    }

    /** Enables or disables the processing of unknown tokens. */
    synchronized public void unknownProcessing(boolean enable)
    {
        ((UniLexAnalyzerC)uan).doUnknown(enable);
    }
    
    /** Sets the tie delta. */
    synchronized public void setTieDelta(int tieDelta)
    {
        ((UniLexAnalyzerC)uan).setTieDelta(tieDelta);
    }

    /** Returns the tie delta. */
    synchronized public int getTieDelta()
    {
        return ((UniLexAnalyzerC)uan).getTieDelta();
    }

    /** Returns the confidence threshold of the given language. */
    synchronized public int getConfidenceThreshold(String lang)
    {
        return ((UniLexAnalyzerC)uan).getConfidenceThreshold(lang);
    }

    /** Sets the confidence threshold of the given language. */
    synchronized public int setConfidenceThreshold(String lang, int confThres)
    {
        return ((UniLexAnalyzerC)uan).setConfidenceThreshold(lang, confThres);
    }

    /** Returns the normalization factor of the given language. */
    synchronized public int getNormFactor(String lang)
    {
        return ((UniLexAnalyzerC)uan).getNormFactor(lang);
    }

    /** Sets the normalization factor of the given language. */
    synchronized public int setNormFactor(String lang, int normFact)
    {
        return ((UniLexAnalyzerC)uan).setNormFactor(lang, normFact);
    }

}
