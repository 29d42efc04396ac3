package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.UniLexAnalyzerPretokenized;
import com.ibm.dltj.data.DecompositionRuleSetFactory;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.implBase.Analyzer_ImplBase;
import com.ibm.dltj.uima_annotator.util.Language;
import com.ibm.icu.util.ULocale;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages.MessageKeys;
import com.ibm.langware.annotator.jFrostAEProcessException;
import com.ibm.langware.annotator.jFrostResourceInitException;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

/**
 * The Lexical Analyzer is implemented as a subclass of 
 * {@link Analyzer_ImplBase}.  This implementation takes advantage of the
 * accessor functions available in {@link LexicalAnalyzerContext} and the associated
 * {@link ConfigurationMgr}, {@link TypeSystemMgr}, and {@link ResultSpecMgr}.
 *
 * @see AnnotationsCreator
 */
@Copyright( "\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n" )
public class LexicalAnalyzer extends Analyzer_ImplBase {
    
    private final static String CLASS_NAME = LexicalAnalyzer.class.getName();
    
    private final LexicalAnalyzerContext mLAContext;
    private final ConfigurationMgr mConfigMgr;
    private final ResultSpecMgr mRsltSpecMgr;
    protected final AnnotationsCreator mAnnoCreator;
    
    protected UniLexAnalyzer mUniLexAnalyzer;
    /**
     * Built around mDocumentTextItr, so it reads whatever text process() has set on that iterator.
     */
    private MWUParsingStream mResHandler;
    
    //
    // Track the last used language so the language dictionaries are only
    // reset in process() when the language changes:
    protected String mLastUsedLang = ""; // can't init to null; this gets compared against!!
    
    /**
     * Shared with the result handlers; holds the document text only while processText runs.
     */
    protected final StringCharacterIterator mDocumentTextItr;
    
    //
    // CONSTRUCTOR:
    //
    
    
    public LexicalAnalyzer(UimaContext context) 
            throws ResourceInitializationException {
        super(context);
        // 
        // Create various management objects:
        this.mLAContext = (LexicalAnalyzerContext) this.getContext();
        // These casts rely on getNewAnalyzerContextInstance returning a LexicalAnalyzerContext,
        // whose factories create a ConfigurationMgr and a ResultSpecMgr.
        this.mConfigMgr = (ConfigurationMgr) this.mLAContext.getConfigurationManager();
        this.mRsltSpecMgr = (ResultSpecMgr) this.mLAContext.getResultSpecManager();
        // Overridable call from the constructor: a subclass override runs before that subclass's
        // own fields are initialised.
        this.mAnnoCreator = this.getNewAnnotationsCreatorInstance(this.mLAContext);
        //
        // The iterator is reused; its text is set for each call of process():
        //
        this.mDocumentTextItr = new StringCharacterIterator("");
    }
    
    /**
     * Initializes the gloss comparator and preloads the dictionaries of any
     * configured languages; logs the data paths and available dictionaries
     * if tracing is enabled.
     *
     * @throws ResourceInitializationException thrown if the Frost cannot be
     *   initialized for some reason.
     */
    @Override
    public void init() throws ResourceInitializationException {
        // Every failure, including one from logging or preloading, is logged and rethrown as a
        // jFrostResourceInitException.
        try {
            //
            // Dump some dix path root info to the log if tracing is enabled:
            if(this.mLAContext.isTraceEnabled()) {
                this.mLAContext.logDataPath( 
                        this.mConfigMgr.getjFrostDataSpec(),
                        this.mLAContext.mLanguageDicts.mBreakRulesSpec,
                        this.mLAContext.mLanguageDicts.mDecompositionRulesSpec);
                this.mLAContext.logAvailableDicts();
            }
            
            this.mAnnoCreator.initGlossComparator(this.mConfigMgr.mGlossComparatorClassname);
            
            //
            // Populate any requested dictionaries:
            if(   this.mConfigMgr.mPreloadLanguageArray != null 
                    && this.mConfigMgr.mPreloadLanguageArray.length > 0) {
                // A null or empty preload list skips this, leaving process() to set up the
                // dictionaries per language.
                this.mLAContext.logMsg(
                        Level.CONFIG, CLASS_NAME, "init", 
                        MessageKeys.LexicalAnalyzer__Preloading_language_resources__CONFIG.name() );
                this.mLAContext.preloadDictsForLanguages(this.mConfigMgr.mPreloadLanguageArray);
            }
        } catch (final Exception e) {
            this.mLAContext.logErrorMsg(
                    Level.SEVERE, CLASS_NAME, "init",
                    MessageKeys.LexicalAnalyzer__Error_during_Frost_initialization__SEVERE.name(), 
                    e );
            throw new jFrostResourceInitException(
                    "com.ibm.langware.annotator.messages",
                    MessageKeys.FROST_EXCEPTION_ENCOUNTERED__SEVERE.name(),
                    new Object[0],
                    e );
        }
    }
    
    /**
     * Resets the lastUsedLang so that the language dictionaries are reset
     * at the next call of process().
     */
    @Override
    public void reset() 
            throws ResourceInitializationException, ResourceConfigurationException {
        // process() returns early for an empty language, so "" can never equal a processed
        // language and the next document always triggers the reset.
        super.reset();
        // Reset this so the language-specific dict logic in process() is retriggered:
        this.mLastUsedLang = "";
    }
    
    /** This implementation has nothing specific to cleanup or close. */
    @Override
    public void destroy() {
        // Do nothing.
    }
    
    /** Calls the <samp>Frost</samp> to work through the CAS document text. */
    @Override
    public final void process(final CAS aCAS) throws AnalysisEngineProcessException {
        final String text;
        String lang = aCAS.getDocumentLanguage();
        boolean doReinitLanguageDict;
        
        // If there is no text or no language specified, then we don't do anything further:
        if((text = aCAS.getDocumentText()) == null || text.length() == 0 
                || (lang.length() == 0))
            return;
        
        // If the language is "x-unspecified", use the default lang if there is one.
        if( lang.equalsIgnoreCase( "x-unspecified" ) ) {
            // Without a configured default the language stays "x-unspecified" and is used for the
            // dictionary lookup as is.
            if( this.mConfigMgr.mDefaultLanguage != null 
                    && this.mConfigMgr.mDefaultLanguage.length() != 0 ) {
                lang = this.mConfigMgr.mDefaultLanguage;
                // Written back so the CAS records the language actually used.
                aCAS.setDocumentLanguage(lang);
                this.mLAContext.logMsg(
                        Level.FINE, CLASS_NAME, "process", 
                        MessageKeys.LexicalAnalyzer__NoLanguage_UsingDefault__FINE.name(), 
                        lang);
            }            
        }
        
        //
        // Has the language changed? Only equality matters, not the ordering.
        doReinitLanguageDict = lang.compareToIgnoreCase(this.mLastUsedLang) != 0;
        // The comparison ignores case, so "EN" after "en" reuses the current dictionaries, result
        // handler and analyzer.
        if(doReinitLanguageDict) {
            //
            // Update the lang dictionaries for the context and the last
            // language specification terms:
            this.mLAContext.mLanguageDicts.resetForLanguage( lang );
            // Recorded before the dictionary check, so a language handled by SKIP or ERROR is not
            // reset again for its next document; the dictionary check below still runs every time.
            this.mLastUsedLang = lang;
        }
        
        //
        // Does the language have dictionaries? If not, we might branch...
        if(this.mLAContext.mLanguageDicts.getDictsOfType(
                        LanguageDictionaries.DICT_TYPE_LOOKUP).length == 0) {
            // TOKENIZE goes on to normal processing without lookup dictionaries, SKIP leaves the
            // CAS untouched, and any other value behaves like TOKENIZE.
            switch(this.mConfigMgr.mProcessLanguagesWithNoDictionaries) {
                case TOKENIZE:
                    this.mLAContext.logMsg(
                            Level.WARNING, CLASS_NAME, "resetForLanguage", 
                            MessageKeys.LexicalAnalyzer__NO_DICTS_AVAIL_FOR_LANG_TOKENIZE_ONLY__WARNING
                                        .name(), 
                            this.mLAContext.mLanguageDicts.getLanguage().getLanguageFullName());
                    break;
                case SKIP:
                    this.mLAContext.logMsg(
                            Level.WARNING, CLASS_NAME, "resetForLanguage", 
                            MessageKeys.LexicalAnalyzer__NO_DICTS_AVAIL_FOR_LANG_RETURN__WARNING
                                    .name(), 
                            this.mLAContext.mLanguageDicts.getLanguage().getLanguageFullName());
                    return;
                case ERROR:
                    throw new jFrostAEProcessException(
                            "com.ibm.langware.annotator.messages",
                            MessageKeys.LexicalAnalyzer__NO_DICTS_AVAIL_FOR_LANG__SEVERE.name(), 
                            new Object[] { 
                                    this.mLAContext.mLanguageDicts.getLanguage().getLanguageWithNoTerritory() });
                default:
                    break;
            }
        }
        
        //
        // Has the language or the result spec changed? If yes, recompute the
        // result spec fields:
        if( doReinitLanguageDict || this.mRsltSpecMgr.isResultSpecChanged() ) {
            //
            // (Re-)compute the result spec for the new lang or result spec:
            this.mRsltSpecMgr.readResultSpec(
                    this.mLAContext.mLanguageDicts.getLanguage() );
            // Must follow readResultSpec, because the configuration flags are derived from the
            // result spec fields just computed.
            this.adjustConfiguration(
                    this.mLAContext.mLanguageDicts.getLanguage().getLanguageType());
            
            // A new handler is built on each recompute; the pretokenized branch then wraps it, so
            // this assignment must come first.
            this.mResHandler = this.getNewResultHandlerInstance(this.mLAContext, this.mAnnoCreator, this.mDocumentTextItr);
            if(this.mRsltSpecMgr.mIsTokenReq) {
                try {
                    this.mUniLexAnalyzer = UniLexAnalyzer.getUniLexAnalyzer(
                            new ULocale(this.mLAContext.mLanguageDicts.getLanguage().getLanguageFullName()));
                } catch(final DLTException e) {
                    throw new jFrostAEProcessException(
                            "com.ibm.langware.annotator.messages",
                            MessageKeys.FROST_EXCEPTION_ENCOUNTERED__SEVERE.name(),
                            new Object[0],
                            e );
                }
            } else {
                this.mUniLexAnalyzer = new UniLexAnalyzerPretokenized(
                        this.mLAContext.mLanguageDicts.getLanguage().getLanguageFullName());
                // Wraps the handler created above; building a handler after this point would drop
                // the wrapper.
                this.mResHandler = new ResultHandlerPretokenized(this.mResHandler, this.mAnnoCreator);
            }
        } 
        
        //
        // Valid text, dictionaries, language, and result spec -- process it:
        try {
            // The result handler reads this same iterator, so the text is set before processing
            // and cleared afterwards so the document string is not held between calls.
            this.mDocumentTextItr.setText(text);
            this.mAnnoCreator.init(aCAS);
            this.processText(this.mDocumentTextItr, this.mResHandler);
        } finally {
            // Runs even when processing fails, leaving the iterator and annotations creator ready
            // for the next CAS.
            this.mDocumentTextItr.setText("");
            this.mAnnoCreator.reset();
        }
    }
    
    
    
        
    /**
     * Work through the text after opening a session to initialize the Frost.  After
     * working through the text, the session is always closed.
     */
    protected synchronized void processText(
            final CharacterIterator aDocumentChrItr, 
            final ParsingStream aResHandler)
            throws AnalysisEngineProcessException {
        try {
            // Stored back into the field so the finally block closes the analyzer that was
            // actually opened.
            this.mUniLexAnalyzer = this.openSession(this.mUniLexAnalyzer);
            //
            // Process the text:
            if(   this.mRsltSpecMgr.mIsMWURequired 
                    && this.mConfigMgr.mAnnotateMWConstituentTokens == false) {
                // With multiword units required and constituent tokens not annotated the mode is
                // 2; every other case uses 4. Both are passed to processTextMW unchanged.
                this.mUniLexAnalyzer.processTextMW(
                        aDocumentChrItr, 
                        aResHandler, 
                        this.mConfigMgr.mMWBoundary.getSpanFlag(), 
                        2 );
            } else {
                this.mUniLexAnalyzer.processTextMW(
                        aDocumentChrItr, 
                        aResHandler, 
                        this.mConfigMgr.mMWBoundary.getSpanFlag(), 
                        4 );
            }
        } catch(final DLTException e) {
            throw new jFrostAEProcessException(
                    "com.ibm.langware.annotator.messages",
                    MessageKeys.FROST_EXCEPTION_ENCOUNTERED__SEVERE.name(),
                    new Object[0],
                    e );
        } finally {
            // Always runs, also after an open failure, in which case openSession has already
            // closed this same analyzer once.
            this.closeSession(this.mUniLexAnalyzer);
        }
    }
    
    /**
     * This adjusts the configuration according to what was specified in the
     * result spec and the language type.
     * 
     * @param aLanguageType The language type used to configure config options.
     */
    protected void adjustConfiguration( final Language.LanguageType aLanguageType ) {
        //
        // If either lemma or lemmaentries is requested, we must enable
        // lemmatization:
        this.mConfigMgr.mLemmatizationEnabled = 
                this.mRsltSpecMgr.mIsLemmaAtTokenReq 
                        || this.mRsltSpecMgr.mIsLemmaEntriesAtTokenReq;

        // Decomposition structures need both the result spec request and the configured value.
        this.mConfigMgr.mCreateDecompStructure = 
                this.mRsltSpecMgr.mIsDecompositionFeatReq
                    && this.mConfigMgr.mCreateDecompStructure_ConfigVal;
        
        //
        // Now, adjust all of the per-language specific config options:
        if( aLanguageType == Language.LanguageType.JA ) {
            // For JA, decomposition is controlled solely by the mConfigMgr.mJaDecomposition value:
            this.mConfigMgr.mDecompositionEnabled = this.mConfigMgr.mJaDecomposition;
            // Variant lookup and rule-based normalization come from configuration only for JA;
            // every other language forces them off.
            this.mConfigMgr.mDoLookupVariant = this.mConfigMgr.mDoLookupVariant_ConfigVal;
            this.mConfigMgr.mDoRuleBasedNormalization4All = this.mConfigMgr.mDoRuleBasedNormalization4All_ConfigVal;
            this.mConfigMgr.mDoRuleBasedNormalization4Katakana = this.mConfigMgr.mDoRuleBasedNormalization4Katakana_ConfigVal;
        } else {
            // Outside JA, decomposition follows the result spec: on when component parts or
            // decomposition analysis are requested.
            this.mConfigMgr.mDecompositionEnabled = 
                this.mRsltSpecMgr.mIsCompPartReq || this.mRsltSpecMgr.mIsDecompAnalysisReq;
            this.mConfigMgr.mDoLookupVariant = false;
            this.mConfigMgr.mDoRuleBasedNormalization4All = false;
            this.mConfigMgr.mDoRuleBasedNormalization4Katakana = false;
        }
        // Only EU keeps the configured first-level-only setting; every other language clears it.
        if( aLanguageType != Language.LanguageType.EU ) {
            this.mConfigMgr.mReturnOnlyFirstLevelOfCompoundBreakdown = false;
        } else {
            this.mConfigMgr.mReturnOnlyFirstLevelOfCompoundBreakdown = 
                this.mConfigMgr.mReturnOnlyFirstLevelOfCompoundBreakdown_ConfigVal;
        }
    }

    /**
     * Open and configure a new session/analyzer.
     */
    protected UniLexAnalyzer openSession( UniLexAnalyzer aUnilexCon )
            throws AnalysisEngineProcessException {
        // The analyzer is only created when process() recomputes the result spec, so null here
        // means none was ever set.
        if( aUnilexCon == null )
            throw new jFrostAEProcessException(
                    "com.ibm.langware.annotator.messages",
                    MessageKeys.LEX_SESSION_NOT_INITIALIZED__SEVERE.name(),
                    new Object[0] );
        //
        // Configure the break and decomposition rules and the dictionaries,
        // then open the analysis session:
        try {
            // A null or empty rule spec skips the setter call.
            if( this.mLAContext.mLanguageDicts.mBreakRulesSpec != null 
                    && this.mLAContext.mLanguageDicts.mBreakRulesSpec.length() != 0 )
                aUnilexCon.setBreakIteratorByFilename( this.mLAContext.mLanguageDicts.mBreakRulesSpec );
            if( this.mLAContext.mLanguageDicts.mDecompositionRulesSpec != null 
                    && this.mLAContext.mLanguageDicts.mDecompositionRulesSpec.length() != 0 )
            aUnilexCon.setDecompositionRules( 
                    DecompositionRuleSetFactory.getDecompositionRulesByFilename(
                            this.mLAContext.mLanguageDicts.mDecompositionRulesSpec ) );
            aUnilexCon.setDictionaries( 
                    this.mLAContext.mLanguageDicts.getDictsOfType( 
                            LanguageDictionaries.DICT_TYPE_LEXICAL),
                    this.mLAContext.mLanguageDicts.getDictsOfType( 
                            LanguageDictionaries.DICT_TYPE_OOV),
                    this.mLAContext.mLanguageDicts.getDictsOfType( 
                            LanguageDictionaries.DICT_TYPE_TCR),
                    this.mLAContext.mLanguageDicts.getDictsOfType( 
                            LanguageDictionaries.DICT_TYPE_MW) );
            aUnilexCon.setCaseStrictMode( this.mConfigMgr.mUseStrictCaseMode);
            
            // open( match policy, options, language specific options )
            aUnilexCon.open( 
                    this.mConfigMgr.mUseFirstMatchPolicy ? 1 : 0, 
                    getOptions(
                            this.mConfigMgr.mDecompositionEnabled,
                            this.mConfigMgr.mReturnOnlyFirstLevelOfCompoundBreakdown,
                            this.mConfigMgr.mCrossDictionaryDecomposition,
                            this.mConfigMgr.mBOFAOnlyDecomposition,
                            this.mConfigMgr.mBreakOnHyphens,
                            this.mConfigMgr.mFilterDecompositions,
                            this.mConfigMgr.mStandaloneDecomposition ),
                    getSpecificOptions(
                            this.mConfigMgr.mJaDeepWordBreak,
                            this.mConfigMgr.mAggressiveSentenceBreaks ) ); 
            return aUnilexCon;
        } catch(final DLTException e) {
            // Closed before rethrowing so a failed configuration or open does not leave the
            // session open.
            this.closeSession( aUnilexCon );
            throw new jFrostAEProcessException(
                "com.ibm.langware.annotator.messages", 
                MessageKeys.FROST_EXCEPTION_ENCOUNTERED__SEVERE.name(),
                new Object[0],
                e );
        }
    }
    
    /**
     * Close a session with the lexical analyzer.  Called from a finally 
     * block to ensure it's run / session is closed.
     */
    protected void closeSession( UniLexAnalyzer aUnilexCon ) {
        // An Error thrown here escapes the caller's finally block and replaces any exception
        // already propagating, such as the wrapped DLTException from processText.
        try {
            if( aUnilexCon != null ) {
                aUnilexCon.close();
            }
        }
        catch( DLTException e ) {
            //
            // This should *never* happen!
            throw new Error( e.getMessage() );
        }
    }
    
    /**
     * This sets the options which are meaningful for multiple languages.  These
     * are configured through a combination of the configMgr and the resultSpec.
     *
     * @param aDecompositionEnabled This sets whether decomposition is enabled or not.
     * @param aReturnOnlyFirstLevelOfCompoundBreakdown This sets [if enabled]
     *   whether only the first level of compound decomposition is returned; only
     *   valid for languages which support decomposition.
     * @param aCrossDictionaryDecomposition This sets [if enabled]
     *   whether components of a compound word are allowed to completely traverse
     *   dictionaries in an additive manner; only
     *   valid for languages which support decomposition.
     * @param aBOFAOnlyDecomposition This sets whether only the backoffOOVDict is
     *   used; only valid for languages which support decomposition.
     * @param aBreakOnHyphens This sets whether or not breaks are made on
     *   word internal hypens.
     * @param aFilterDecompositions This set whether decompositions are simply
     *   returned "as is" or filtered to only include those 'composed' parts
     *   are returned.
     * @param aStandaloneDecomposition <samp>true</samp> enables the "legacy"
     *   decomposition approach, "false" disables it.
     */
    static protected final int getOptions(
            final boolean aDecompositionEnabled, 
            final boolean aReturnOnlyFirstLevelOfCompoundBreakdown, 
            final boolean aCrossDictionaryDecomposition, 
            final boolean aBOFAOnlyDecomposition,
            final boolean aBreakOnHyphens,
            final boolean aFilterDecompositions,
            final boolean aStandaloneDecomposition) {
        // Example: decomposition on, first level only, filtering on, hyphen breaking on, rest off
        // gives 1 | 8 | 0x80 = 0x89; decomposition off with hyphen breaking off gives 2 | 0x80 =
        // 0x82.
        int retVal = 0;
        // The decomposition sub-flags only count when decomposition is enabled; otherwise their
        // arguments are ignored.
        if(aDecompositionEnabled) {
            retVal |= 1;
            if(aReturnOnlyFirstLevelOfCompoundBreakdown) 
                retVal |= 8;
            if(aCrossDictionaryDecomposition) 
                retVal |= 0x20;
            if(aBOFAOnlyDecomposition) 
                retVal |= 0x200;
            // Inverted: this bit is set when filtering is off.
            if(aFilterDecompositions == false) 
                retVal |= 0x400;
            if(aStandaloneDecomposition) 
                retVal |= 0x10;
        }
        // Also inverted: this bit is set when hyphen breaking is off.
        if( aBreakOnHyphens == false ) {
            retVal |= 2;
        }
        // Set on every call, whatever the arguments.
        retVal |= 0x80;
        return retVal;
    }
    
    /**
     * This sets the options which are specific to a particular language, or a 
     * subset of languages.  These are configured through a combination of the 
     * configMgr and the resultSpec.
     *
     * @param aJaDeepWordBreak This applies to JA -- look ahead word breaking.
     * @param aAggressiveSentenceBreaks This sets the aggressive line breaker
     *   to treat certain chars as breaking.
     */
    static protected final int getSpecificOptions(
            final boolean aJaDeepWordBreak, 
            final boolean aAggressiveSentenceBreaks ) {
        // Both flags on gives 1 | 2 = 3; both off gives 0.
        int retVal = 0;
        if( aJaDeepWordBreak ) {
            retVal |= 1;
        }
        if( aAggressiveSentenceBreaks ) {
            retVal |= 2;
        }
        return retVal;
    }
    
    /** 
     * This is called from the constructor and should fetch a newly instantiated
     * instance of a subclass of {@link #mAnnoCreator}.
     */
    protected AnnotationsCreator getNewAnnotationsCreatorInstance(LexicalAnalyzerContext aLAContext) {
        // Called from the constructor; overrides must not depend on fields of their own subclass.
        return new AnnotationsCreator(aLAContext);
    }

    /**
     * This is called from process() and should fetch a newly instantiated instance
     * of {@link #mResHandler}.
     */
    protected ResultHandler getNewResultHandlerInstance(LexicalAnalyzerContext aLAContext, AnnotationsCreator aAnnoCreator, final CharacterIterator aDocumentChrItr) {
        // Called on every result spec recompute; the returned handler may then be wrapped in a
        // ResultHandlerPretokenized.
        return new ResultHandler( aLAContext, aAnnoCreator, aDocumentChrItr );
    }

    /** The class of the result handler this analyzer uses; set by the first process(). */
    public Class<? extends MWUParsingStream> getResultHandlerClass() {
        return mResHandler.getClass();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.uima_annotator.implBase.Analyzer_ImplBase#getNewAnalyzerContextInstance(org.apache.uima.UimaContext)
     */
    @Override
    protected AnalyzerContext getNewAnalyzerContextInstance(UimaContext aContext)
            throws ResourceInitializationException {
        // LexicalAnalyzer casts getContext() to LexicalAnalyzerContext, so overrides must return
        // that type or a subclass.
        return new LexicalAnalyzerContext(aContext);
    }

}
