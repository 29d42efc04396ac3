/*
 * Loads the shipped LexicalAnalysis.xml with its implementation replaced by ReadConfiguration.
 * That annotator builds a ConfigurationMgr during initialize and stores it, together with the
 * context, in static fields. configured overrides a few parameters, builds the engine and returns
 * that manager. The tests check how ProcessLanguagesWithNoDictionaries is parsed and how
 * dictionaries are chosen for each language.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.uima_annotator.lex_analysis.config.ProcessLanguageWithNoDictionaries;
import com.ibm.dltj.uima_annotator.util.Language;

import java.io.File;

import org.apache.uima.UIMAFramework;
import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

/** The lexical annotator's parameters, read from its shipped descriptor by its ConfigurationMgr. */
class ConfigurationMgrTest {

    /**
     * These are static because the engine creates the annotator itself. Each configured call
     * overwrites them, and they are read after produceAnalysisEngine returns.
     */
    static ConfigurationMgr read;
    static UimaContext context;

    /** Reads the configuration the way LexicalAnalyzer does when it starts. */
    public static class ReadConfiguration extends CasAnnotator_ImplBase {
        @Override
        public void initialize(UimaContext context) throws ResourceInitializationException {
            super.initialize(context);
            ConfigurationMgrTest.context = context;
            read = new ConfigurationMgr(context);
            // readConfigValues runs inside initialize, so the values are already read when the
            // engine exists.
            read.readConfigValues();
        }

        @Override
        public void process(CAS cas) {
        }
    }

    static ConfigurationMgr configured(String noDictionaries) throws Exception {
        AnalysisEngineDescription d = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
                new File("004_ibm/src/main/resources/com/ibm/langware/annotator/desc/LexicalAnalysis.xml")));
        // Only the implementation class changes; the parameters and groups declared in the shipped
        // descriptor stay in place.
        d.setAnnotatorImplementationName(ReadConfiguration.class.getName());
        d.getMetaData().getConfigurationParameterSettings()
                .setParameterValue("ProcessLanguagesWithNoDictionaries", noDictionaries);
        // One dictionary is set for group "en" and one for "default", so the lookup test can tell
        // where each value came from.
        d.getMetaData().getConfigurationParameterSettings()
                .setParameterValue("en", "LexicalDicts", new String[] {"en-lexical.dic"});
        d.getMetaData().getConfigurationParameterSettings()
                .setParameterValue("default", "LexicalDicts", new String[] {"default-lexical.dic"});
        // The engine is not kept; building it runs initialize, which fills read.
        UIMAFramework.produceAnalysisEngine(d);
        return read;
    }

    @Test
    void processLanguagesWithNoDictionariesTakesTheNameInAnyCaseAndKeepsSkipOtherwise() throws Exception {
        assertEquals(ProcessLanguageWithNoDictionaries.TOKENIZE, configured("tokenize").mProcessLanguagesWithNoDictionaries);
        assertEquals(ProcessLanguageWithNoDictionaries.ERROR, configured("Error").mProcessLanguagesWithNoDictionaries);
        // A value that names no option falls back to SKIP.
        assertEquals(ProcessLanguageWithNoDictionaries.SKIP, configured("neither").mProcessLanguagesWithNoDictionaries);
    }

    @Test
    void languageDictionariesComeFromTheLanguageWithoutTerritoryThenDefault() throws Exception {
        ConfigurationMgr cm = configured("tokenize");
        UimaContext ctx = context;

        // "en-GB" drops its territory to find the "en" group, and the "default" dictionary is
        // appended after it.
        assertArrayEquals(new String[] {"en-lexical.dic", "default-lexical.dic"}, cm.getDictsForLang(ctx, new Language("en-GB"), "LexicalDicts"));
        // "fr" has no group of its own, so only the default dictionary is returned.
        assertArrayEquals(new String[] {"default-lexical.dic"}, cm.getDictsForLang(ctx, new Language("fr"), "LexicalDicts"));
    }
}
