package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.data.DecompositionRuleSetFactory;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.lex_analysis.AnnotationsCreator;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalyzer;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalyzerContext;
import com.ibm.dltj.uima_annotator.lex_analysis.ResultHandler;
import com.ibm.dltj.uima_annotator.lex_analysis.es.ResultHandlerQP.QueryProcessingType;
import com.ibm.dltj.uima_annotator.util.Language;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;
import com.ibm.langware.annotator.jFrostAEProcessException;

import java.text.CharacterIterator;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

/**
 * Lexical Analyzer devoted to process the text, with optional query processing.
 */
@Copyright("\n\n(C) Copyright Example Software 2006, 2012.\n\n")
public class LexicalAnalyzerOF extends LexicalAnalyzer
{
    // ---------------- Constants and static variables ----------------

    private static final String CLASS_NAME = LexicalAnalyzerOF.class.getName();
    
    // ---------------- Instance data ----------------

    private final LexicalAnalyzerOFContext mContext;
    
    /** Configuration Manager. */
    private final ConfigurationMgrOF mConfigMgr;
    
    /** Result Spec Manager. */
    private final ResultSpecMgrOF mRsltSpecMgr;
    
    /** Annotations creator. */
    protected final AnnotationsCreatorOF mAnnoCreator;
    
    /** Result Handler used when working in Query Processing Mode. */
    private final ResultHandlerQP mResultHandlerQP;
    
    /** frost engine session to analyze the query. */
    protected UniLexAnalyzer mQueryAnalyzer = null;

    /**
     * Locale used for mQueryAnalyzer sessions. Languages of type EU open their sessions with their
     * own full language name instead.
     */
    protected static String mQuerySessionLocale;
    
    static {
    	//use eu as locale of the query analyzer session for all processing steps
    	mQuerySessionLocale="eu";
    }
    
    // ---------------- Construction ----------------

    public LexicalAnalyzerOF(UimaContext aContext) throws ResourceInitializationException {
        // The superclass constructor builds the context, config manager, result spec manager and
        // annotations creator through the factory methods overridden below. The casts that follow
        // only hold because those factories return the OF variants.
        super(aContext);
        
        // Retrieve the various instances from the super class
        mContext = (LexicalAnalyzerOFContext) getContext();
        // The casts throw ClassCastException unless the context factories return
        // ConfigurationMgrOF and ResultSpecMgrOF.
        mConfigMgr = (ConfigurationMgrOF) mContext.getConfigurationManager();
        mRsltSpecMgr = (ResultSpecMgrOF) mContext.getResultSpecManager();
        mAnnoCreator = (AnnotationsCreatorOF) super.mAnnoCreator;
        
        // The query-processing handler exists only in query processing mode. It is null otherwise,
        // so doQueryProcessingStep must only be reached when mQueryProcessingMode is set.
        if (mConfigMgr.mQueryProcessingMode) {
            mResultHandlerQP = new ResultHandlerQP(mAnnoCreator);
        } else {
            mResultHandlerQP = null;
        }
    }

    /**
     * The main method that does all the processing for the Lexical Analysis engines.
     * 
     * @param aDocText 	blocks of text stored in parts
     * 
     * @throws AnalysisEngineProcessException if an error occurs
     */
    @Override
    protected synchronized void processText(final CharacterIterator aDocText, final ParsingStream aResultHandler) 
    throws AnalysisEngineProcessException
    {
        // Call superclass implementation
        super.processText(aDocText, aResultHandler);
        
        // If we're doing query processing in addition to full processing, do it now
        if (mConfigMgr.mQueryProcessingMode) {
            // When tokens are requested, each step reruns a dictionary-specific analyzer over the
            // text. Otherwise the step reuses the token annotations that super.processText has
            // just created, so the superclass call must stay first.
            if (mRsltSpecMgr.mIsTokenReq) {
                doQueryProcessingStep(aDocText, QueryProcessingType.BOOST);
                doQueryProcessingStep(aDocText, QueryProcessingType.STOP);
                doQueryProcessingStep(aDocText, QueryProcessingType.SYN);
            } else {
                doQueryProcessingPretokenized(aDocText, QueryProcessingType.BOOST);
                doQueryProcessingPretokenized(aDocText, QueryProcessingType.STOP);
                doQueryProcessingPretokenized(aDocText, QueryProcessingType.SYN);
            }
        }
    }
    
    
    /**
     * Tokenizes the provided piece of text using the dictionaries of a 
     * specific type (for instance StopwordDicts).
     * Annotations of the specific type (for instance StopwordAnnotation)
     * are created on the CAS.
     * 
     * @param aDocText 	blocks of text stored in parts
     * @param type the current processing step (SYN, STOP, or BOOST).
     */
    private synchronized void doQueryProcessingStep(final CharacterIterator aDocText, final QueryProcessingType type)
    throws AnalysisEngineProcessException {
        
        // A step whose annotation type is not in the result spec is skipped entirely, with no
        // session opened.
        if (!type.shouldApply(mRsltSpecMgr)) {
            return;
        }

        // Retrieve the dictionaries for the specific type
        Dictionary[] dicts = mContext.mLanguageDicts.getDictsOfType(type.dictionaryType);

        // A null or empty dictionary list for this type only logs at CONFIG level and skips the
        // step. It is not treated as an error.
        if ((dicts == null) || (dicts.length == 0)) {
            // No dictionaries, can't do anything
            mContext.logMsg(Level.CONFIG, CLASS_NAME, "processText",
                    Messages.MessageKeys.LexicalAnalyzerOF__No_Query_dictionaries_found__CONFIG.name(), type);
            return;
        }

        // Create annotations for all tokens found in compounds.
        type.processTokensInCompounds(mAnnoCreator, dicts, aDocText);

        try
        {
            // The shared handler dispatches createStd on this field, so it must be set before
            // processText runs. This is one reason the caller is synchronized.
            mResultHandlerQP.type = type;

            // EU languages reuse the inherited analyzer field, opened with the language's full
            // name. All other languages use the separate query analyzer with the fixed session
            // locale.
            if (mContext.mLanguageDicts.getLanguage().isLanguageOfType(Language.LanguageType.EU)) {

                mUniLexAnalyzer = openSession(mUniLexAnalyzer, dicts, mContext.mLanguageDicts.getLanguage().getLanguageFullName());
                mUniLexAnalyzer.processText(aDocText, mResultHandlerQP);
  
            } else {
                mQueryAnalyzer = openSession(mQueryAnalyzer, dicts, mQuerySessionLocale);
                mQueryAnalyzer.processText(aDocText, mResultHandlerQP);
            }
        }
        catch (DLTException e)
        {
            mContext.logError(Level.WARNING, Messages.getFormattedMessage(Messages.MessageKeys.LexicalAnalyzerOF__Error_Retrieve_X_for_Query__WARNING.name(), type), e);
        } finally {
            closeSession(mUniLexAnalyzer);
            closeSession(mQueryAnalyzer);
        }
    }
    

    /**
     * Uses the previously setup tokens to compute query annotations.
     * 
     * @param aDocText 	blocks of text stored in parts
     * @param type the current processing step (SYN, STOP, or BOOST).
     */
    private void doQueryProcessingPretokenized(final CharacterIterator aDocText, final QueryProcessingType type) {
        
        // Do we need to apply this kind of query processing
        if (!type.shouldApply(mRsltSpecMgr)) {
            return;
        }

        // Get the dictionaries associated with the specified type and proceed
        //  only if dictionaries are available
        Dictionary[] dicts = mContext.mLanguageDicts.getDictsOfType(type.dictionaryType);
        if ((dicts == null) || (dicts.length == 0)) {
            // No dictionaries, can't do anything
            mContext.logMsg(Level.CONFIG, CLASS_NAME, "processText",
                    Messages.MessageKeys.LexicalAnalyzerOF__No_Query_dictionaries_found__CONFIG.name(), type);
            return;
        }
        
        // Pass the dictionaries to process the query using the previously set-up token annotations
        mAnnoCreator.processPreTokenizedQuery(dicts, aDocText, type);

    }
    
    /**
     * This sets any parameters of the LexicalAnalyzer-derived class that 
     * are unrelated to capabilities of the underlying language analyzer.
     * This must be overridden if other values should be used.
     * 
     * @param lang the language of the analyzer 
     */
    @Override
    protected void adjustConfiguration(final Language.LanguageType lang) {
        //  Consolidate decomposition enabled flag, because of interdependencies between
        //   what config file specifies and what result spec requires
        super.adjustConfiguration(lang);

        // Decomposition can only be switched on here, never off. A result spec asking for compound
        // annotations forces it on whatever the config file says.
        mConfigMgr.mDecompositionEnabled |= mRsltSpecMgr.mIsCompoundAnnoReq;

        // In query processing mode, compound parts are created instead of
        // the decomposition structure
        if (mConfigMgr.mQueryProcessingMode && mConfigMgr.mCreateDecompStructure)
        {
            // Create compound parts instead of the decomposition structure
            mConfigMgr.mCreateDecompStructure = false;
            // Query processing mode replaces the decomposition structure with compound parts. This
            // matches ResultHandlerOF.startGroup, which emits a compound token plus parts in that
            // mode.
            mConfigMgr.mCreateCompoundPartsInsteadOfToken = true;
        }
        else
        {
            // Use the flags read from the configuration
            mConfigMgr.mCreateDecompStructure = mConfigMgr.mCreateDecompStructure_ConfigVal;
            // The effective flags are reset from the saved config values on every call, so an
            // earlier query-mode override does not persist once the condition is false.
            mConfigMgr.mCreateCompoundPartsInsteadOfToken = mConfigMgr.mCreateCompoundPartsInsteadOfToken_ConfigVal;
        }
    }

    /**
     * Reuses the given analyzer when it is non-null, otherwise creates one for sessionLocale.
     * Returns the analyzer the caller must store back into its field.
     */
    protected UniLexAnalyzer openSession(UniLexAnalyzer analyzer, final Dictionary[] dicts, final String sessionLocale)
        throws AnalysisEngineProcessException {
        try
        {
            // Break and decomposition rules are applied only when a session is created. A null or
            // empty spec string means none is configured.
            if (analyzer == null) {
                // Open a new session
                analyzer = UniLexAnalyzer.getUniLexAnalyzer(sessionLocale);
                
                // Initialize break rules, if they were specified
                if ((mContext.mLanguageDicts.mBreakRulesSpec != null) && (mContext.mLanguageDicts.mBreakRulesSpec.length() != 0)) {
                    analyzer.setBreakIteratorByFilename(mContext.mLanguageDicts.mBreakRulesSpec);
                }

                // Initialize decomposition rules, if they were specified
                if ((mContext.mLanguageDicts.mDecompositionRulesSpec != null) && (mContext.mLanguageDicts.mDecompositionRulesSpec.length() != 0)) {
                    analyzer.setDecompositionRules(DecompositionRuleSetFactory.getDecompositionRulesByFilename(mContext.mLanguageDicts.mDecompositionRulesSpec));
                }
            }
            
            // Dictionaries, case mode and open options are reapplied on every call, because the
            // same analyzer is reused with the dictionaries of different query processing types.
            analyzer.setDictionaries(dicts, null, null);
            
            // Set the case strict mode according to configuration
            analyzer.setCaseStrictMode(mConfigMgr.mUseStrictCaseMode);

            
            // Now set the options to the parser
            analyzer.open((mConfigMgr.mUseFirstMatchPolicy ? 1 : 0),
                getOptions(mConfigMgr.mDecompositionEnabled, 
                    mConfigMgr.mReturnOnlyFirstLevelOfCompoundBreakdown, 
                    mConfigMgr.mCrossDictionaryDecomposition, 
                    mConfigMgr.mBOFAOnlyDecomposition, 
                    mConfigMgr.mBreakOnHyphens, 
                    mConfigMgr.mFilterDecompositions, 
                    mConfigMgr.mStandaloneDecomposition),
                getSpecificOptions(mConfigMgr.mJaDeepWordBreak, mConfigMgr.mAggressiveSentenceBreaks));
        }
        catch (DLTException e)
        {
            // On failure the analyzer is closed before the exception is wrapped, so a partly
            // configured session is not returned.
            closeSession(analyzer);
            throw new jFrostAEProcessException("com.ibm.langware.annotator.messages",
                    Messages.MessageKeys.FROST_EXCEPTION_ENCOUNTERED__SEVERE.name(), new Object[0], e);
        }
        return analyzer;
    }
    
    /**
     * Method to be overridden by subclasses to create AnnotationsCreator instances.
     * @param aContext the analyzer context
     * @return AnnotationsCreatorOF a concrete instance of AnnotationsCreatorOF
     */
    @Override
    protected AnnotationsCreatorOF getNewAnnotationsCreatorInstance(LexicalAnalyzerContext aContext)
    {
        return new AnnotationsCreatorOF(aContext);
    }
    
    /**
     * Method to be overridden by subclasses to create ResultHandler instances.
     * This returns either a ResultHandlerOF or a ResultHandlerSegmentation instance.
     * 
     * @param aContext the analyzer context
     * @param aAnnoCreator the annotations creator
     * @return ResultHandlerOF a concrete instance of ResultHandlerOF
     */
    @Override
    protected ResultHandler getNewResultHandlerInstance(LexicalAnalyzerContext aContext, AnnotationsCreator aAnnoCreator, CharacterIterator aDocText)
    {
        // Segmentation-capable handling is selected per configuration. ResultHandlerSegmentation
        // extends ResultHandlerOF and only adds splitting of unknown tokens.
        return ((ConfigurationMgrOF)aContext.getConfigurationManager()).mDoSegmentation4RBBI? 
                new ResultHandlerSegmentation(aContext, aAnnoCreator, aDocText) : new ResultHandlerOF(aContext, aAnnoCreator, aDocText);
    }

    /**
     * Creates and returns a LexicalAnalyzerOFContext instance.
     * 
     * @param aContext container providing access to CAS view, external resources, and annotation services
     * @return AnalyzerContext a newly created context instance
     */
    @Override
    protected AnalyzerContext getNewAnalyzerContextInstance(final UimaContext aContext) 
    throws ResourceInitializationException
    {
        return new LexicalAnalyzerOFContext(aContext);
    }
}
