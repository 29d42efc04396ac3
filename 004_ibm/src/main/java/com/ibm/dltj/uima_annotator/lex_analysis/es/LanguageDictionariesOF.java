package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.lex_analysis.LanguageDictionaries;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;
import com.ibm.langware.annotator.SingleWordDictionary;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;

/**
 * Provides support for opening the dictionaries being used by the lexical analyzer
 * in query processing mode.
 */
@Copyright("\n\n(C) Copyright Example Software Ltd. 2006, 2012.\n\n")
public class LanguageDictionariesOF extends LanguageDictionaries {
    
    // The following are used to select the dictionaries for non regular processing in query mode
    private static final int[] GLOSS_TYPES_STOPWORD = new int[] {SingleWordDictionary.STW_GLOSS_ID};
    /**
     * These are the gloss type codes for stopword and boost term dictionaries, passed unchanged to
     * getCapMatrixEntries.
     */
    private static final int[] GLOSS_TYPES_BOOSTTERM = new int[] {GlossTypes.TYPE_INTEGER, -GlossTypes.TYPE_CATNAME, -GlossTypes.TYPE_FEATURESET, -GlossTypes.TYPE_TCR};

    /** Key to dictionary table: spell match. */
    public static final String DICT_TYPE_SPELL = "SpellMatchDicts";

    /** Key to dictionary table: stopwords. */
    public static final String DICT_TYPE_STW = "StopwordDicts";

    /** Key to dictionary table: query synonyms. */
    public static final String DICT_TYPE_QSYN = "QuerySynDicts";

    /** Key to dictionary table: query boost. */
    public static final String DICT_TYPE_BOOST = "BoostTermDicts";

    private final ConfigurationMgrOF mConfigMgr;

    /**
     * Creates a new {@link LanguageDictionariesOF} for the specified analyzer context.
     * @param context the analyzer context to use.
     * @throws DLTException 
     */
    public LanguageDictionariesOF(AnalyzerContext context) throws DLTException {
        // The context's configuration manager must be a ConfigurationMgrOF, or the constructor
        // fails with a ClassCastException.
        super(context);

        // Captures the configuration manager for use in this particular implementation
        mConfigMgr = (ConfigurationMgrOF) context.getConfigurationManager();
    }
    
    /**
     * Retrieve the dictionaries that have been directly specified in this analyzer's
     * configuration.
     * @param uimaContext the UIMA context of this analyzer.
     */
    @Override
    protected void findByConfig(UimaContext uimaContext) {
        
        // Retrieve any dictionaries specified directly
        super.findByConfig(uimaContext);
        
        // determine caps matrix to be used
        CapMatrix.Entry[] localEntries = null;
        // Outside query mode nothing is added and these locals stay unused. In query mode, all
        // four dictionary types are looked up for the analyzer's language.
        String dictType = null;

        // determine dictionaries: only in query mode then
        if ( mConfigMgr.mQueryProcessingMode ) {

            // open spelling match dictionaries
            dictType = DICT_TYPE_SPELL;
            localEntries = getCapMatrixEntries(Messages.getMessage(
                    Messages.MessageKeys.LanguageDictionariesOF__spellMatch__CONFIG.name()), 
                    mConfigMgr.getDictsForLang(uimaContext, getLanguage(), dictType));
            // Each entry is stored under its dictionary type key. findByGlossTypes uses the same
            // stopword and boost keys.
            mDictsTable.put(dictType, localEntries);

            // open stop word dictionaries
            dictType = DICT_TYPE_STW;
            localEntries = getCapMatrixEntries(Messages.getMessage(
                    Messages.MessageKeys.LanguageDictionariesOF__stopword__CONFIG.name()), 
                    mConfigMgr.getDictsForLang(uimaContext, getLanguage(), dictType));
            mDictsTable.put(dictType, localEntries);

            // open query-time synonyms dictionaries
            dictType = DICT_TYPE_QSYN;
            localEntries = getCapMatrixEntries(Messages.getMessage(
                    Messages.MessageKeys.LanguageDictionariesOF__querysyn__CONFIG.name()),
                    mConfigMgr.getDictsForLang(uimaContext, getLanguage(), dictType));
            mDictsTable.put(dictType, localEntries);

            // open boost term dictionaries
            dictType = DICT_TYPE_BOOST;
            localEntries = getCapMatrixEntries(Messages.getMessage(
                    Messages.MessageKeys.LanguageDictionariesOF__boost__CONFIG.name()), 
                    mConfigMgr.getDictsForLang(uimaContext, getLanguage(), dictType));
            mDictsTable.put(dictType, localEntries);
        }

    }

    /**
     * Loads (additional) dictionaries based on the associated gloss types.
     * @throws AnalysisEngineProcessException if an error occurs while loading
     * dictionaries for known dictionary types.
     */
    @Override
    protected void findByGlossTypes() throws AnalysisEngineProcessException {
        
        // handle the loading of dictionaries for known dictionary types
        super.findByGlossTypes();

        // determine caps matrix to be used
        CapMatrix.Entry[] localEntries = null;
        // Only the stopword and boost term entries come from gloss types. Spelling match and query
        // synonym entries come only from configuration.
        String dictType = null;

        // determine dictionaries: only in query mode then:
        if ( mConfigMgr.mQueryProcessingMode ) {

            // open stop word dictionaries
            dictType = DICT_TYPE_STW;
            localEntries = getCapMatrixEntries(Messages.getMessage(
                    Messages.MessageKeys.LanguageDictionariesOF__stopword__CONFIG.name()), 
                    GLOSS_TYPES_STOPWORD);
            // findByConfig also writes the stopword and boost keys, so whichever of the two
            // methods runs later determines what is stored under them.
            mDictsTable.put(dictType, localEntries);

            // open boost term dictionaries
            dictType = DICT_TYPE_BOOST;
            localEntries = getCapMatrixEntries(Messages.getMessage(
                    Messages.MessageKeys.LanguageDictionariesOF__boost__CONFIG.name()), 
                    GLOSS_TYPES_BOOSTTERM);
            mDictsTable.put(dictType, localEntries);

        }

    }
}
