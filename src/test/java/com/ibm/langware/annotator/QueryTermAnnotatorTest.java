/*
 * Tests the query-term annotator by loading its XML descriptor, building a CAS by hand with word
 * tokens and one sentence, running the engine, and reading back boost-term, stopword and synonym
 * annotations as strings. The helpers tokenized and spans are public static. description resolves
 * descriptor names against the relative directory in DESC. The cases cover English input, the same
 * text tagged with a language that has no dictionaries, and a descriptor whose TargetTokenTypes
 * list is emptied.
 */
package com.ibm.langware.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

public class QueryTermAnnotatorTest {

    /**
     * Relative path, resolved by new File against the JVM's working directory, so descriptors are
     * found only when the tests run from the matching directory.
     */
    public static final String DESC = "004_ibm/src/main/resources/com/ibm/langware/annotator/desc/";

    /** A CAS holding the text, one token per word, and the language. */
    public static CAS tokenized(AnalysisEngine ae, String text, String language) throws Exception {
        CAS cas = ae.newCAS();
        cas.setDocumentText(text);
        cas.setDocumentLanguage(language);
        Type token = cas.getTypeSystem().getType("uima.tt.TokenAnnotation");
        // Each maximal run of word characters becomes one token, so punctuation such as the final
        // '.' gets none; in "The quick car." the tokens span 0-3, 4-9 and 10-13.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\w+").matcher(text);
        while (m.find()) {
            cas.addFsToIndexes(cas.createAnnotation(token, m.start(), m.end()));
        }
        // One sentence covering the whole text, added after all tokens.
        cas.addFsToIndexes(cas.createAnnotation(cas.getTypeSystem().getType("uima.tt.SentenceAnnotation"), 0, text.length()));
        return cas;
    }

    public static List<String> spans(CAS cas, String type, String feature) {
        Type t = cas.getTypeSystem().getType(type);
        // With a null feature name nothing is looked up, and each entry is just the covered text.
        Feature f = feature == null ? null : t.getFeatureByBaseName(feature);
        List<String> out = new ArrayList<String>();
        for (AnnotationFS a : cas.getAnnotationIndex(t)) {
            // Entries follow the annotation index order, by begin offset; a covered text "quick"
            // with value 3 becomes "quick=3".
            out.add(a.getCoveredText() + (f == null ? "" : "=" + a.getFeatureValueAsString(f)));
        }
        return out;
    }

    static AnalysisEngineDescription description(String name) throws Exception {
        return UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
                new XMLInputSource(new File(DESC + name)));
    }

    @Test
    void marksBoostTermsStopwordsAndSynonymsOfTheTokens() throws Exception {
        AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(description("QueryTermAnnotator.xml"));
        CAS cas = tokenized(ae, "The quick car and the fast automobile.", "en");

        ae.process(cas);

        assertEquals(List.of("quick=3", "automobile=5"), spans(cas, "com.ibm.es.tt.BoostTermAnnotation", "value"));
        // "and" starts at 14 and the lowercase "the" at 18, so index order lists them this way;
        // the capitalised "The" at 0 is not reported.
        assertEquals(List.of("and", "the"), spans(cas, "uima.tt.StopwordAnnotation", null));
        Type syn = cas.getTypeSystem().getType("uima.tt.SynonymAnnotation");
        List<String> synonyms = new ArrayList<String>();
        for (AnnotationFS a : cas.getAnnotationIndex(syn)) {
            // synonyms is a string array feature, so it is cast to StringArrayFS and its values
            // are joined with '|'.
            org.apache.uima.cas.StringArrayFS values = (org.apache.uima.cas.StringArrayFS)
                    a.getFeatureValue(syn.getFeatureByBaseName("synonyms"));
            synonyms.add(a.getCoveredText() + "=" + String.join("|", values.toArray()));
        }
        assertEquals(List.of("car=automobile|auto", "fast=quick"), synonyms);
    }

    @Test
    void aLanguageWithoutDictionariesGetsNoQueryTerms() throws Exception {
        AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(description("QueryTermAnnotator.xml"));
        CAS cas = tokenized(ae, "The quick car and the fast automobile.", "de");

        ae.process(cas);

        // With language "de", the same text yields neither boost terms nor stopwords.
        assertEquals(List.of(), spans(cas, "com.ibm.es.tt.BoostTermAnnotation", null));
        assertEquals(List.of(), spans(cas, "uima.tt.StopwordAnnotation", null));
    }

    @Test
    void targetTokenTypesAreRequired() throws Exception {
        AnalysisEngineDescription d = description("QueryTermAnnotator.xml");
        // The parameter is emptied on the parsed description before the engine is produced, so the
        // failure comes from initialization.
        d.getMetaData().getConfigurationParameterSettings().setParameterValue("TargetTokenTypes", new String[0]);

        assertThrows(ResourceInitializationException.class, () -> UIMAFramework.produceAnalysisEngine(d));
    }
}
