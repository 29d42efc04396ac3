/*
 * Runs the type cleanup annotator and the type cleanup multiplier descriptors on the tokenized
 * sentence "One two three.". The tests check that token annotations disappear while sentence
 * annotations stay. The multiplier variant leaves the input CAS untouched and emits exactly one
 * cleaned copy with the same document text.
 */
package com.ibm.dltj.uima_annotator.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.langware.annotator.QueryTermAnnotatorTest;

import java.io.File;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.JCasIterator;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

class TypeCleanupTest {

    /**
     * Parses a descriptor by file name from the QueryTermAnnotatorTest.DESC folder and builds an
     * engine from it.
     */
    static AnalysisEngine engine(String name) throws Exception {
        return UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
                new XMLInputSource(new File(QueryTermAnnotatorTest.DESC + name))));
    }

    @Test
    void annotatorRemovesTheListedTypesAndKeepsTheOthers() throws Exception {
        AnalysisEngine ae = engine("TypeCleanupAnnotator.xml");
        // The helper creates a CAS from this engine, so its type system includes the token and
        // sentence types that the assertions look up.
        CAS cas = QueryTermAnnotatorTest.tokenized(ae, "One two three.", "en");

        ae.process(cas);

        // With a null feature name, the helper lists the covered texts, so an empty list means
        // that no token annotation is left.
        assertEquals(List.of(), QueryTermAnnotatorTest.spans(cas, "uima.tt.TokenAnnotation", null));
        assertEquals(List.of("One two three."), QueryTermAnnotatorTest.spans(cas, "uima.tt.SentenceAnnotation", null));
    }

    @Test
    void multiplierEmitsOneCopyWithoutTheListedTypes() throws Exception {
        AnalysisEngine ae = engine("TypeCleanupMultiplier.xml");
        CAS cas = QueryTermAnnotatorTest.tokenized(ae, "One two three.", "en");

        // The multiplier emits copies rather than changing its input, so the output is read from
        // the iterator.
        JCasIterator it = ae.processAndOutputNewCASes(cas.getJCas());
        assertTrue(it.hasNext());
        CAS copy = it.next().getCas();
        assertEquals("One two three.", copy.getDocumentText());
        assertEquals(List.of(), QueryTermAnnotatorTest.spans(copy, "uima.tt.TokenAnnotation", null));
        assertEquals(List.of("One two three."), QueryTermAnnotatorTest.spans(copy, "uima.tt.SentenceAnnotation", null));
        // The copy is released back to the engine before hasNext is asked again.
        copy.release();
        assertEquals(false, it.hasNext());
        // The input CAS was not cleaned and still holds its 3 token annotations.
        assertEquals(3, QueryTermAnnotatorTest.spans(cas, "uima.tt.TokenAnnotation", null).size());
    }
}
