package com.ibm.dltj.ls.annotator;

import com.ibm.dltj.ls.typesystem.semantic.Disambiguation;
import com.ibm.dltj.ls.typesystem.semantic.Focus;
import com.ibm.dltj.ls.util.SemanticTaggerConfig;

import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JFSIndexRepository;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.metadata.ConfigurationParameterSettings;
import org.apache.uima.util.XMLInputSource;

/**
 * Semantic analyzer implementation using UIMA analysis engine
 * 
 */
public class SemanticAnalyzerUima {
    /**
     * <code>AnalysisEngine</code>.
     */
    private AnalysisEngine tae;

    /**
     * <code>Logger</code> for this component.
     */
    private final static Logger logger = Logger.getLogger(SemanticAnalyzerUima.class.getName());

    /**
     * The copyright statement.
     * 
     * @return string
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Company 2003, 2007.\n\n";
    }

    /**
     * Gets the logger.
     * 
     * @return the logger
     */
    public static Logger getLogger() {
        return logger;
    }

    /**
     * Creates a new instance of SemanticAnalyzerUima
     * 
     * @param config config of the semantic tagger
     */
    public SemanticAnalyzerUima(SemanticTaggerConfig config) {
        // pick the aggregate descriptor for the configured text processor
        try {
	    String annotatorDesc;
	    String annotatorName;
	    // Only "jFrost"/"jFrost7"/"UIMA" and "LLS"/"LightScanner" select a descriptor; any other value
	    // leaves tae null, so every later process call returns null.
	    if ("jFrost".equals(config.getTextProcessor()) || "jFrost7".equals(config.getTextProcessor()) || "UIMA".equals(config.getTextProcessor())) {
		annotatorDesc = "com/ibm/dltj/ls/annotator/desc/jFrostSemanticAnnotator.xml";
		annotatorName = "jFrostAnnotator";
	    } else if ("LLS".equals(config.getTextProcessor()) || "LightScanner".equals(config.getTextProcessor())) {
		annotatorDesc = "com/ibm/dltj/ls/annotator/desc/LLSSemanticAnnotator.xml";
		annotatorName = "LLSAnnotator";
	    } else {
		logger.severe("Text processor not found: " + config.getTextProcessor());
		return;
	    }
            // The descriptor is resolved through this class's class loader, so it must be on the
            // same classpath as this class; a missing resource is logged and tae stays null.
            ClassLoader cl = this.getClass().getClassLoader();
            URL url = cl.getResource(annotatorDesc);
	    if (url == null) {
		logger.severe("Annotator descriptor for " + config.getTextProcessor() + 
			      " not found: " + annotatorDesc);
		return;
	    }
            XMLInputSource in = new XMLInputSource(url);
            AnalysisEngineDescription specifier = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(in);
            // 1. the text processor annotator
            Map<String, AnalysisEngineDescription> delegates = (Map) specifier.getDelegateAnalysisEngineSpecifiers();
            // annotatorName must match a delegate key in the aggregate descriptor; each choice
            // above is paired with its own descriptor for that reason.
            AnalysisEngineDescription lookupTAE = delegates.get(annotatorName);
            ConfigurationParameterSettings lookupParam = lookupTAE.getAnalysisEngineMetaData().getConfigurationParameterSettings();
            // The lexical annotator's dictionaries parameter (MultiWordDicts of its "default" group)
            // takes an array of file paths (a URL string is taken for a logical dictionary name); here
            // it holds exactly one entry, the configured lexical dictionary.
            String[] dicts = new String[1];
            dicts[0] = new java.io.File(config.getLexicalDictionary().toURI()).getPath();
            lookupParam.setParameterValue("default", "MultiWordDicts", dicts);
            // 2. the semantic annotator
            AnalysisEngineDescription semTAE = delegates.get("SemanticAnnotator");
            ConfigurationParameterSettings semParam = semTAE.getAnalysisEngineMetaData().getConfigurationParameterSettings();
            semParam.setParameterValue("FocusDeterminer", config.getFocusDeterminerClass());
            semParam.setParameterValue("FocusDeterminerConfig", config.getFocusDeterminerConfig().toString());
            semParam.setParameterValue("SemanticDictionary", config.getSemanticDictionary().toString());
            // An absent blacklist is passed as an empty string, not null.
            semParam.setParameterValue("GenericBlacklist", config.getGenericBlacklist() != null ? config.getGenericBlacklist().toString() : "");
            semParam.setParameterValue("SpecificBlacklist", config.getSpecificBlacklist() != null ? config.getSpecificBlacklist().toString() : "");
            // The engine is built after every parameter override, since the overrides change only
            // the parsed description; any exception in this block is logged and leaves tae null
            // instead of reaching the caller.
            tae = UIMAFramework.produceAnalysisEngine(specifier);
        } catch (Exception e) {
            logger.severe("Cannot initialize semantic analyzer: " + e.getMessage());
        }
    }

    /**
     * Processes the given text with the analysis engine.
     * 
     * @param text text to process
     * @return jcas, or null if the analyzer is not initialized or processing failed
     */
    public JCas process(String text) {
        if (tae == null) {
            logger.severe("Semantic analyzer is not initialzed");
            return null;
        }
        JCas jcas = null;
        try {
            // On failure no exception reaches the caller: the result is null.
            jcas = tae.newJCas();
            jcas.setDocumentText(text);
            tae.process(jcas);
        } catch (ResourceInitializationException e) {
            logger.severe("Cannot create new JCas");
        } catch (AnalysisEngineProcessException e) {
            logger.log(Level.SEVERE, "Error processing JCas", e);
            return null;
        }
        return jcas;
    }

    /**
     * Test method.
     * 
     * @param str string
     */
    private void test(String str) {
        JCas jcas = process(str);
        HashSet<String> set = new HashSet<String>();
        JFSIndexRepository ir =  jcas.getJFSIndexRepository();
        FSIterator iter = ir.getAnnotationIndex(Disambiguation.type).iterator();
        while (iter.hasNext()) {
            Disambiguation annot = (Disambiguation) iter.next();
            String name = annot.getCoveredText();
            // Each distinct covered text is logged once, for its first annotation in
            // annotation-index order.
            if (!set.contains(name)) {
                set.add(name);
                logger.log(Level.INFO, name + " -> " + annot.getId() + "/" + annot.getLabel());
            }
        }
        // "Foci" must name an index declared in the engine's descriptor.
        FSIterator iter1 = ir.getIndex("Foci").iterator();
        while (iter1.hasNext()) {
            Focus f = (Focus) iter1.next();
            logger.log(Level.INFO, "Focus: " + f.getLabel());
        }
    }
}
