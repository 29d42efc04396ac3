/*
 * Builds pipeline engines with a resource manager whose data path points at the shipped
 * dictionaries, overriding SegmentSize on each descriptor. The main test runs the chunked pipeline
 * and compares its single merged output against one LexicalAnalysis run over the same text. The
 * analysis helper flattens tokens and sentences into strings so the two runs can be compared as
 * lists. The second test checks that the chunker fails to start without a SegmentSize.
 */
package com.ibm.dltj.uima_annotator.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.langware.annotator.QueryTermAnnotatorTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.JCasIterator;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

/** Language id, chunker, lexical analysis, merger and cleanup under LrwPearFlowController (LrwLexicalPipeline.xml). */
class LrwLexicalPipelineTest {

    /**
     * This is a relative path, so it resolves against the working directory the tests run from.
     */
    static final String DATA = "004_ibm/src/main/resources/com/ibm/langware/annotator/data";

    static AnalysisEngine engine(String descriptor, Integer segmentSize) throws Exception {
        ResourceManager rm = UIMAFramework.newDefaultResourceManager();
        // The shared data folder and its English subfolder are joined with the platform path
        // separator, so both are searched.
        rm.setDataPath(DATA + File.pathSeparator + DATA + "/en");
        AnalysisEngineDescription d = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
                new XMLInputSource(new File(QueryTermAnnotatorTest.DESC + descriptor)));
        // A null value is written as the setting itself; the chunker test relies on this to make
        // startup fail.
        d.getMetaData().getConfigurationParameterSettings().setParameterValue("SegmentSize", segmentSize);
        return UIMAFramework.produceAnalysisEngine(d, rm, null);
    }

    /** "begin-end text/tag/lemma" of each token, and "begin-end" of each sentence. */
    static List<String> analysis(CAS cas) {
        Type token = cas.getTypeSystem().getType("uima.tt.TokenAnnotation");
        Type lemma = cas.getTypeSystem().getType("uima.tt.Lemma");
        List<String> out = new ArrayList<String>();
        // Token lines come first, in annotation index order, followed by all sentence lines.
        for (AnnotationFS t : cas.getAnnotationIndex(token)) {
            FeatureStructure l = t.getFeatureValue(token.getFeatureByBaseName("lemma"));
            // A token without a lemma prints "null" in place of the key.
            out.add(t.getBegin() + "-" + t.getEnd() + " " + t.getCoveredText() + "/" + t.getStringValue(token.getFeatureByBaseName("posTag"))
                    + "/" + (l == null ? null : l.getStringValue(lemma.getFeatureByBaseName("key"))));
        }
        for (AnnotationFS s : cas.getAnnotationIndex(cas.getTypeSystem().getType("uima.tt.SentenceAnnotation"))) {
            out.add(s.getBegin() + "-" + s.getEnd());
        }
        return out;
    }

    @Test
    void longDocumentIsAnalysedInChunksAndMergedBackWithTheSameAnnotations() throws Exception {
        StringBuilder text = new StringBuilder();
        String[] sentences = {"The dogs bark loudly in the garden.", "The bark was loud.", "The cats were running in the garden."};
        // Cycling the three sentences of 36, 19 and 37 characters four times gives 368 characters,
        // well past the SegmentSize of 200.
        for (int i = 0; i < 12; i++) {
            text.append(sentences[i % 3]).append(' ');
        }
        // A SegmentSize of 200 forces the document into several chunks before lexical analysis.
        AnalysisEngine pipeline = engine("LrwLexicalPipeline.xml", 200);
        CAS cas = pipeline.newCAS();
        cas.setDocumentText(text.toString());
        List<CAS> outputs = new ArrayList<CAS>();
        JCasIterator it = pipeline.processAndOutputNewCASes(cas.getJCas());
        while (it.hasNext()) {
            // Every output CAS is kept and compared; after the merge exactly one is expected.
            outputs.add(it.next().getCas());
        }
        // the input CAS has only its language (a document under SegmentSize would be analysed in it);
        // the chunks are dropped after the merger, and the merged document is the one new CAS
        assertEquals("en", cas.getDocumentLanguage());
        assertEquals(0, cas.getAnnotationIndex(cas.getTypeSystem().getType("uima.tt.TokenAnnotation")).size());
        assertEquals(1, outputs.size());
        CAS merged = outputs.get(0);
        assertEquals(text.toString(), merged.getDocumentText());
        assertEquals("en", merged.getDocumentLanguage());

        // The reference is the same text analysed in one piece, with no chunking, merging or
        // cleanup.
        CAS whole = engine("LexicalAnalysis.xml", null).newCAS();
        whole.setDocumentText(text.toString());
        engine("LexicalAnalysis.xml", null).process(whole);
        List<String> expected = analysis(whole);
        // Equal lists mean that tokens, tags, lemmas and sentence bounds come back at the same
        // offsets as in the one-piece run.
        assertEquals(expected, analysis(merged));
        // cleanup removed the paragraphs (the chunks cut the one paragraph in pieces)
        assertEquals(0, merged.getAnnotationIndex(merged.getTypeSystem().getType("uima.tt.ParagraphAnnotation")).size());
    }

    @Test
    void chunkerWithoutSegmentSizeFailsToStart() throws Exception {
        // The exception is raised while the engine is being built, not while it processes.
        assertThrows(ResourceInitializationException.class, () -> engine("ChunkerAnnotator.xml", null));
    }
}
