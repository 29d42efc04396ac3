/*
 * Runs the chunker descriptor as a CAS multiplier over long English text. For each emitted chunk
 * it reads the document text and the integer segmentState from that chunk's SegmentState
 * annotation. The tests check the split point, that the chunks join back into the input, and that
 * state 1 marks the first chunk and 4 the last. The states helper returns a [length, state] pair
 * for each chunk, so the second test can rebuild an input from the first chunk's length.
 */
package com.ibm.dltj.uima_annotator.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.langware.annotator.QueryTermAnnotatorTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.JCasIterator;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

class ChunkerAnnotatorTest {

    @Test
    void longDocumentIsSplitAtSentenceEndsIntoStartAndEndChunks() throws Exception {
        AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser()
                .parseAnalysisEngineDescription(new XMLInputSource(new File(QueryTermAnnotatorTest.DESC + "ChunkerAnnotator.xml"))));
        StringBuilder text = new StringBuilder();
        // Each sentence is 54 characters for i below 10 and 55 from 10 on, so the text is 540 +
        // 2750 = 3290 characters: more than one segment of 2000 and less than two.
        for (int i = 0; i < 60; i++) {
            text.append("Sentence number ").append(i).append(" is here and it goes on for a while. ");
        }
        CAS cas = ae.newCAS();
        cas.setDocumentText(text.toString());
        cas.setDocumentLanguage("en");

        List<String> chunks = new ArrayList<String>();
        List<Integer> states = new ArrayList<Integer>();
        // Chunks come out of the iterator; the input CAS itself is not read back.
        JCasIterator it = ae.processAndOutputNewCASes(cas.getJCas());
        while (it.hasNext()) {
            CAS chunk = it.next().getCas();
            chunks.add(chunk.getDocumentText());
            Type stateType = chunk.getTypeSystem().getType("com.ibm.dltj.uima_annotator.flow.SegmentState");
            // Each chunk is expected to carry a SegmentState annotation; only the first one is
            // read.
            AnnotationFS state = chunk.getAnnotationIndex(stateType).iterator().next();
            states.add(state.getIntValue(stateType.getFeatureByBaseName("segmentState")));
            // The chunk is released before the next one is requested.
            chunk.release();
        }

        // SegmentSize 2000: the first chunk ends at the last sentence end (a '.' rule with flag 32)
        // in the 200 characters before 2000.
        assertEquals(List.of(1, 4), states);
        // Joining the two chunks gives the original text, so no character is lost or repeated at
        // the cut.
        assertEquals(text.toString(), chunks.get(0) + chunks.get(1));
        assertTrue(chunks.get(0).endsWith("."), chunks.get(0));
        // The lower bound of 1800 follows from the 200-character window named in the comment
        // above.
        assertTrue(chunks.get(0).length() > 1800 && chunks.get(0).length() <= 2000);
        assertFalse(chunks.get(1).isEmpty());
    }

    @Test
    void remainderOfExactlySegmentSizeIsTheEndChunk() throws Exception {
        AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser()
                .parseAnalysisEngineDescription(new XMLInputSource(new File(QueryTermAnnotatorTest.DESC + "ChunkerAnnotator.xml"))));
        // Each sentence is 35 characters, so the text is 4200 characters.
        String text = "This sentence goes on for a while. ".repeat(120);
        // This is the length of the first chunk when the full text is split.
        int first = states(ae, text).get(0)[0];
        // SegmentSize 2000: what follows the first chunk is exactly one segment long.
        List<int[]> chunks = states(ae, text.substring(0, first + 2000));
        assertEquals(2, chunks.size());
        // The remainder is not split again; the second chunk carries state 4, the end state.
        assertEquals(4, chunks.get(1)[1]);
    }

    /**
     * Runs the engine over the text and collects a {text length, segmentState} pair for each
     * emitted chunk.
     */
    private static List<int[]> states(AnalysisEngine ae, String text) throws Exception {
        CAS cas = ae.newCAS();
        cas.setDocumentText(text);
        cas.setDocumentLanguage("en");
        List<int[]> result = new ArrayList<int[]>();
        JCasIterator it = ae.processAndOutputNewCASes(cas.getJCas());
        while (it.hasNext()) {
            CAS chunk = it.next().getCas();
            Type stateType = chunk.getTypeSystem().getType("com.ibm.dltj.uima_annotator.flow.SegmentState");
            AnnotationFS state = chunk.getAnnotationIndex(stateType).iterator().next();
            result.add(new int[] {chunk.getDocumentText().length(), state.getIntValue(stateType.getFeatureByBaseName("segmentState"))});
            chunk.release();
        }
        return result;
    }
}
