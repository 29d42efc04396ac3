/*
 * Feeds the merger two chunk CASes marked with segmentState 1 and then 4. Nothing is emitted after
 * the first chunk, and a single merged CAS follows the last. The merged CAS joins the texts,
 * shifts each chunk's annotations by the length of the text before it, and carries no SegmentState
 * annotations.
 */
package com.ibm.dltj.uima_annotator.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.langware.annotator.QueryTermAnnotatorTest;

import java.io.File;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.JCasIterator;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

class MergerAnnotatorTest {

    /**
     * Builds a tokenized chunk CAS and adds one zero-length SegmentState annotation at offset 0
     * carrying the given state.
     */
    static CAS chunk(AnalysisEngine ae, String text, int state) throws Exception {
        CAS cas = QueryTermAnnotatorTest.tokenized(ae, text, "en");
        Type stateType = cas.getTypeSystem().getType("com.ibm.dltj.uima_annotator.flow.SegmentState");
        AnnotationFS s = cas.createAnnotation(stateType, 0, 0);
        s.setIntValue(stateType.getFeatureByBaseName("segmentState"), state);
        cas.addFsToIndexes(s);
        return cas;
    }

    @Test
    void chunksComeBackAsOneDocumentWithTheirAnnotationsShifted() throws Exception {
        AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser()
                .parseAnalysisEngineDescription(new XMLInputSource(new File(QueryTermAnnotatorTest.DESC + "MergerAnnotator.xml"))));

        JCasIterator first = ae.processAndOutputNewCASes(chunk(ae, "One two. ", 1).getJCas());
        // State 1 makes the merger hold the chunk and emit nothing yet.
        assertFalse(first.hasNext());
        // State 4 completes the document, so exactly one merged CAS is expected.
        JCasIterator last = ae.processAndOutputNewCASes(chunk(ae, "Three four.", 4).getJCas());
        assertTrue(last.hasNext());
        CAS merged = last.next().getCas();

        assertEquals("One two. Three four.", merged.getDocumentText());
        assertEquals("en", merged.getDocumentLanguage());
        assertEquals(List.of("One", "two", "Three", "four"), QueryTermAnnotatorTest.spans(merged, "uima.tt.TokenAnnotation", null));
        // The second sentence was at offset 0 in its own chunk and is now shifted by 9, the length
        // of "One two. ".
        assertEquals(List.of("One two. ", "Three four."), QueryTermAnnotatorTest.spans(merged, "uima.tt.SentenceAnnotation", null));
        assertEquals(List.of(), QueryTermAnnotatorTest.spans(merged, "com.ibm.dltj.uima_annotator.flow.SegmentState", null));
    }
}
