/*
 * Trains an entity model by running EntityLearner over one marked document, then runs
 * EntityExtractor on new text and checks which span it marks as a person. The second test runs the
 * extractor on an empty temporary directory, where no model exists. The document helper builds the
 * token, sentence and person annotations from plain text with [[...]] marks. The engine helper
 * writes the Path parameter into each descriptor before the engine is built.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.langware.annotator.QueryTermAnnotatorTest;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EntityLearner trains ee.dic from annotated sentences; EntityExtractor marks the entity in a new one. */
class EntityLearnerExtractorTest {

    /**
     * This type name is used both for the training marks and for the spans that the assertions
     * read back.
     */
    static final String PERSON = "com.ibm.langware.entity.Person";

    @TempDir
    Path dir;

    static AnalysisEngine engine(String name, String path) throws Exception {
        AnalysisEngineDescription d = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
                new XMLInputSource(new File(QueryTermAnnotatorTest.DESC + name)));
        // The path must be set on the description before produceAnalysisEngine, so the engine
        // starts with it. The learner gets dir/en, the extractor gets dir, and the model is
        // checked at en/ee.dic.
        d.getAnalysisEngineMetaData().getConfigurationParameterSettings().setParameterValue("Path", path);
        return UIMAFramework.produceAnalysisEngine(d);
    }

    /** Tokens are words and dots, sentences end with a dot; [[...]] marks a person. */
    static CAS document(AnalysisEngine ae, String marked) throws Exception {
        CAS cas = ae.newCAS();
        // The marks are removed, so the CAS text is the sentence without brackets.
        String text = marked.replace("[[", "").replace("]]", "");
        cas.setDocumentText(text);
        cas.setDocumentLanguage("en");
        // Tokens are runs of word characters or a single dot; blanks are never tokens.
        Matcher m = Pattern.compile("\\w+|\\.").matcher(text);
        int sentence = 0;
        while (m.find()) {
            cas.addFsToIndexes(cas.createAnnotation(cas.getTypeSystem().getType("uima.tt.TokenAnnotation"), m.start(), m.end()));
            if (m.group().equals(".")) {
                // A sentence runs from the start kept in sentence up to and including the dot.
                cas.addFsToIndexes(cas.createAnnotation(cas.getTypeSystem().getType("uima.tt.SentenceAnnotation"), sentence, m.end()));
                // The next sentence starts one character after the dot, so the text must have
                // exactly one blank after each dot.
                sentence = m.end() + 1;
            }
        }
        Matcher p = Pattern.compile("\\[\\[(.*?)\\]\\]").matcher(marked);
        // Each earlier mark pair removed 4 characters, "[[" and "]]". For example, "[[Mary
        // Jones]]" starts at 32 in the marked text and at 28 in the plain text.
        for (int shift = 0; p.find(); shift += 4) {
            int begin = p.start() - shift;
            // The end is begin plus the length of the marked name, so the brackets are never
            // covered.
            cas.addFsToIndexes(cas.createAnnotation(cas.getTypeSystem().getType(PERSON), begin, begin + p.group(1).length()));
        }
        return cas;
    }

    @Test
    void learnedModelMarksPersonsInNewText() throws Exception {
        AnalysisEngine learner = engine("EntityLearner.xml", dir.resolve("en").toString());
        learner.process(document(learner, "[[John Smith]] lives in Paris . [[Mary Jones]] works in London . "
                + "Yesterday [[Peter Brown]] met [[Anna Smith]] in Rome . The city of Berlin is big . "
                + "[[Paul Jones]] lives in Berlin ."));
        // The model file is checked only after collectionProcessComplete, once the collection has
        // ended.
        learner.collectionProcessComplete();
        assertTrue(dir.resolve("en/ee.dic").toFile().isFile());

        AnalysisEngine extractor = engine("EntityExtractor.xml", dir.toString());
        // The pair "Mary Smith" never appears together in the training text; each name appears
        // only in other pairs.
        CAS cas = document(extractor, "Yesterday Mary Smith met her in Paris .");
        extractor.process(cas);
        // Only "Mary Smith" is expected; "her" is not marked.
        assertEquals(List.of("Mary Smith"), QueryTermAnnotatorTest.spans(cas, PERSON, null));
    }

    @Test
    void languageWithoutModelIsLeftAsItIs() throws Exception {
        // A fresh temporary directory holds no en/ee.dic. The extractor must still start and
        // process the text.
        AnalysisEngine extractor = engine("EntityExtractor.xml", dir.toString());
        CAS cas = document(extractor, "Yesterday Mary Smith met her in Paris .");
        extractor.process(cas);
        // No person annotation is added when the language has no model.
        assertEquals(List.of(), QueryTermAnnotatorTest.spans(cas, PERSON, null));
    }
}
