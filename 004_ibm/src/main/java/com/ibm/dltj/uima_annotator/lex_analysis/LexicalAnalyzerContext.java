package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.ConfigurationManager;
import com.ibm.dltj.uima_annotator.ResultSpecManager;
import com.ibm.dltj.uima_annotator.TypeSystemManager;
import com.ibm.dltj.uima_annotator.implBase.AnalyzerContext_ImplBase;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages.MessageKeys;
import com.ibm.langware.annotator.jFrostResourceInitException;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

@Copyright( "\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n" )
public class LexicalAnalyzerContext extends AnalyzerContext_ImplBase {

    private final static String CLASS_NAME = LexicalAnalyzerContext.class.getName();
    /**
     * Assigned once in the constructor and shared; LexicalAnalyzer reads it and resets it on each
     * language change.
     */
    public final LanguageDictionaries mLanguageDicts;

    /** 
     * Initializes the analyzer context for the lexical analyzer.
     */
    public LexicalAnalyzerContext( UimaContext aContext )
            throws ResourceInitializationException {
        super( aContext );
        // Overridable factory called from the constructor; an override receives a context whose
        // mLanguageDicts is still unset. A DLTException becomes a jFrostResourceInitException.
        try {
            this.mLanguageDicts = 
                this.getNewLanguageDictionariesInstance( this );
        } catch (DLTException e) {
            throw new jFrostResourceInitException( e );
        }
    }
    
    /**
     * Loads the dictionaries for each of the given languages.
     */
    public void preloadDictsForLanguages( 
            final String[] aLanguages ) 
                throws AnalysisEngineProcessException {
        // Each call switches the shared dictionaries, so after the loop they hold the last
        // language listed; the analyzer's last-used language is still empty, so its first
        // process() resets for the document's language anyway. A null array throws
        // NullPointerException.
        for( String lang : aLanguages ) {
            this.mLanguageDicts.resetForLanguage(lang);
        }
    }
    
    /**
     * Log the dix path variables set during initialization
     *
     * @param aDataPathSpec The path to the dat file.
     * @param aBreakRulesSpec The path to the break rules file or <samp>null</samp> if not specified.
     * @param aDecompRulesSpec The path to the decomp rules file or <samp>null</samp> if not specified.
     */
    public void logDataPath( 
            String aDataPathSpec, 
            String aBreakRulesSpec,
            String aDecompRulesSpec) {
        logMsg(
                Level.CONFIG, CLASS_NAME, "logDataPath", 
                MessageKeys.LexicalAnalyzer__Using_frost_data_path__CONFIG.name(), 
                aDataPathSpec);
        // Null or empty rule specs are not logged, while the data path is always logged.
        if(aBreakRulesSpec != null && aBreakRulesSpec.length() > 0)
            logMsg(
                    Level.CONFIG, CLASS_NAME, "logDataPath", 
                    MessageKeys.LexicalAnalyzer__Using_frost_break_iterator_file__CONFIG.name(), 
                    aBreakRulesSpec);
        if(aDecompRulesSpec != null && aDecompRulesSpec.length() > 0)
            logMsg(
                    Level.CONFIG, CLASS_NAME, "logDataPath", 
                    MessageKeys.LexicalAnalyzer__Using_decomposition_rules_file__CONFIG.name(), 
                    aDecompRulesSpec);
    }
    
    /**
     * Log the available dictionaries based on the CapMatrix.
     *
     * <p><b>Warning:</b> The CapMatrix is parsed in order to determine which
     * dictionaries are loadable, so this data does not necessarily reflect
     * which dictionaries are actually loaded.
     * 
     * @throws ResourceInitializationException If an error occurs while parsing
     *   and scanning the dat/CapMatrix file.
     */
    public void logAvailableDicts() 
    throws ResourceInitializationException {
        CapMatrix matrix = this.getConfigurationManager().getjFrostCapabilityMatrix();
        if( matrix == null ) {
            logMsg( Level.CONFIG, CLASS_NAME, "logAvailableDicts", 
                MessageKeys.LexicalAnalyzer__No_CapMatrix__CONFIG.name() );
            return;
        }
        // Each capability type number is passed to CapMatrix unchanged and paired with a label
        // used only in the log.
        logAvailableDicts( matrix, 22, "Synonym" );
        logAvailableDicts( matrix, 15, "Featureset" );
        logAvailableDicts( matrix, 13, "Grammar" );
        logAvailableDicts( matrix, 32, "JA-Morph" );
        logAvailableDicts( matrix, 4, "JKomCol" );
        logAvailableDicts( matrix, 23, "Phonetic Spelling" );
    }
    
    private void logAvailableDicts( 
            CapMatrix aMatrix, 
            int aCapTypeEnum, 
            String aDictDesc ) 
    throws ResourceInitializationException {
        // Any failure during lookup or logging is rethrown as a jFrostResourceInitException; an
        // empty result only logs and returns.
        try {
            logMsg( 
                    Level.CONFIG, CLASS_NAME, "logAvailableDicts", 
                    MessageKeys.LexicalAnalyzer__Looking_for_Frost_dictionaries_of_type_X__CONFIG.name(), 
                    aDictDesc, aCapTypeEnum );
            CapMatrix.Entry[] lookRslt = 
                aMatrix.getAvailableEntries("*", aCapTypeEnum);
            if( lookRslt.length == 0 ) {
                logMsg(Level.CONFIG, CLASS_NAME, "logAvailableDicts", 
                        MessageKeys.LexicalAnalyzer__No_Frost_dictionaries_of_type_X_found__CONFIG.name(), 
                        aDictDesc ); 
                return;
            }
            for( CapMatrix.Entry de : lookRslt ) {
                log( Level.CONFIG, de.getDescription() );
            }
        } catch (Exception e) {
            throw new jFrostResourceInitException( 
                    "com.ibm.langware.annotator.messages",
                    MessageKeys.FROST_EXCEPTION_ENCOUNTERED__SEVERE.name(),
                    new Object[0],
                    e );
        }
    }
    
    /**
     * This is called as a protected method from within the constructor and
     * should return a newly instantiated instance of {@link #mLanguageDicts}.
     * 
     * <p>A DLTException thrown here is wrapped by the constructor in a
     * jFrostResourceInitException.
     */
    protected LanguageDictionaries getNewLanguageDictionariesInstance( AnalyzerContext aContext ) 
            throws DLTException {
        return new LanguageDictionaries(aContext);
    }

    /**
     * LexicalAnalyzer casts the configuration manager to ConfigurationMgr, so this must return
     * that type or a subclass.
     */
    @Override
    protected ConfigurationManager getNewConfigMgrInstance(UimaContext aContext) {
        return new ConfigurationMgr(aContext);
    }

    @Override
    protected TypeSystemManager getNewTypeSystemMgrInstance() {
        return new TypeSystemMgr();
    }

    /**
     * LexicalAnalyzer casts the result spec manager to ResultSpecMgr, so this must return that
     * type or a subclass.
     */
    @Override
    protected ResultSpecManager getNewResultSpecMgrInstance() {
        return new ResultSpecMgr();
    }

}
