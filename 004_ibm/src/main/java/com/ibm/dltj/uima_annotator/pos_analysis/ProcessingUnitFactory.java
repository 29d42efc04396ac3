/*
 * Creates, opens and caches one processing unit per language code, reading that language's
 * settings from the UIMA context. get() is the entry point: on a cache miss it builds a unit with
 * createProcessingUnit, opens it, then stores it. A language with no dictionary parameter yields
 * null and is not cached, so it is looked up again on every call. The dictionary file decides the
 * unit type: a zip archive gets a rule-based unit and anything else a CRF unit. clear() clears
 * every cached unit and empties the cache, so the next get() builds and opens units anew.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.util.FileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.resource.ResourceAccessException;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.util.Level;

class ProcessingUnitFactory {

    /**
     * Keyed by the language string exactly as passed to get(); a unit is stored only after its
     * open() returns normally.
     */
    private final Map<String, ProcessingUnit<?>> pmap = new HashMap<String, ProcessingUnit<?>>();

    /**
     * Name of the resource whose URI, looked up with the language as parameter, is the base
     * against which the dictionary file name is resolved.
     */
    private static final String                RESOURCE        = "Resources"; //$NON-NLS-1$

    static String getCopyright() {
        return "\n\n" + "(C) Copyright Acme Software 2003, 2010." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected ProcessingUnitFactory() {
    }

    public static ProcessingUnitFactory newInstance() {
        return new ProcessingUnitFactory();
    }

    public ProcessingUnit<?> get(UimaContext aContext, String language) throws ResourceConfigurationException, AnalysisEngineProcessException, IOException {
        ProcessingUnit<?> pUnit = pmap.get(language);
        if (pUnit == null) {
            pUnit = createProcessingUnit(aContext, language);
            if (pUnit != null) {
                // If open() throws, the unit is never put in the map, and the next call creates a
                // fresh one.
                pUnit.open();
                pmap.put(language, pUnit);
            }
        }
        return pUnit;
    }

    /**
     * Reads the per-language parameters in a fixed order: dictionary, post-tag handling,
     * post-lemma handling, then sentence limit. Any invalid value aborts with a
     * ResourceConfigurationException before the dictionary URL is resolved. Returns null only when
     * the dictionary parameter is absent.
     */
    private static <T> ProcessingUnit<T> createProcessingUnit(UimaContext aContext, String language) throws ResourceConfigurationException {
        ConfigurationParameterUtil util = new ConfigurationParameterUtil(aContext);

        String dictionaryFileName = util.getStringParameter(language, ConfigurationParameter.PartOfSpeechDict);
        if (dictionaryFileName == null) {
            aContext.getLogger().log(Level.INFO, Messages.getString("info.language.unsupported", language)); //$NON-NLS-1$
            return null;
        }

        // set default post tag handling
        PostTagHandling postTagHandling = PostTagHandling.FIRST;

        // get post tag handling type from parameter setting
        String postTagHandlingParam = null;
        if ((postTagHandlingParam = util.getStringParameter(language, ConfigurationParameter.PostTagHandling)) != null) {
            try {
                // valueOf needs the exact enum constant name including case, so "first" is
                // rejected where "FIRST" is accepted.
                postTagHandling = PostTagHandling.valueOf(postTagHandlingParam);
            }
            catch (IllegalArgumentException e) {
                throw new ResourceConfigurationException("resource_data_not_valid", new Object[] { //$NON-NLS-1$
                        postTagHandlingParam, ConfigurationParameter.PostTagHandling });
            }
        }

        // set default post lemma handling
        PostLemmaEntryHandling postLemmaEntryHandling = PostLemmaEntryHandling.BEST_ONLY;

        // get post lemma handling type from parameter setting
        String postLemmaEntryHandlingParam = null;
        if ((postLemmaEntryHandlingParam = util.getStringParameter(language, ConfigurationParameter.PostLemmaEntryHandling)) != null) {
            try {
                postLemmaEntryHandling = PostLemmaEntryHandling.valueOf(postLemmaEntryHandlingParam);
            }
            catch (IllegalArgumentException e) {
                throw new ResourceConfigurationException("resource_data_not_valid", new Object[] { //$NON-NLS-1$
                        postLemmaEntryHandlingParam, ConfigurationParameter.PostLemmaEntryHandling });
            }
        }

        // set default max char nume per sentence
        int maxCharNumPerSentence = ConfigurationParameter.DEFAULT_MAX_CHAR_NUM_PER_SENTENCE;

        // get size value from parameter setting
        int maxCharNumPerSentenceParam = util.getIntegerParameter(language, ConfigurationParameter.MaxCharNumPerSentence);
        // Zero selects the default limit, a negative value is rejected, and a positive one such as
        // 500 is used as it is.
        if (maxCharNumPerSentenceParam == 0) {
            maxCharNumPerSentence = ConfigurationParameter.DEFAULT_MAX_CHAR_NUM_PER_SENTENCE;
        }
        else if (maxCharNumPerSentenceParam < 0) {
            throw new ResourceConfigurationException("resource_data_not_valid", new Object[] { //$NON-NLS-1$
                    maxCharNumPerSentenceParam, ConfigurationParameter.MaxCharNumPerSentence });
        }
        else {
            maxCharNumPerSentence = maxCharNumPerSentenceParam;
        }

        // resolve the dictionary URL
        URL dictionary;
        try {
            URL resource = aContext.getResourceURI(RESOURCE, new String[] { language }).toURL();
            // Resolution follows java.net.URL rules: a relative name is resolved against the
            // resource URL, and an absolute URL given as the name replaces the base entirely.
            dictionary = new URL(resource, dictionaryFileName);
        }
        catch (ResourceAccessException rae) {
            // Both failures are reported as the same missing-dictionary error for the language.
            throw new ResourceConfigurationException(new IOException(Messages.getString("error.io.dictionary.missing", language))); //$NON-NLS-1$
        }
        catch (MalformedURLException mue) {
            throw new ResourceConfigurationException(new IOException(Messages.getString("error.io.dictionary.missing", language))); //$NON-NLS-1$

        }

        try {
            ProcessingUnit<T> pu;
            // The dictionary's format, not the language, decides the unit class.
            if (FileUtils.isZip(dictionary)) {
                pu = new RuleBasedProcessingUnit<T>(language, dictionary, postTagHandling, postLemmaEntryHandling, maxCharNumPerSentence, aContext.getLogger());
            }
            else {
                pu = new CRFProcessingUnit<T>(language, dictionary, postTagHandling, postLemmaEntryHandling, maxCharNumPerSentence, aContext.getLogger());
            }
            return pu;
        }
        catch (ResourceConfigurationException ex) {
            throw ex;
        }
    }

    /**
     * Units are cleared, not closed, before the map is emptied.
     */
    public void clear() {
        for (ProcessingUnit<?> pu : pmap.values()) {
            if (pu != null) {
                pu.clear();
            }
        }
        pmap.clear();
    }

}
