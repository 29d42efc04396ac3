/*
 * Runs the UIMA semantic annotator end to end on the dictionary that SemanticDictionaryExample
 * writes into a JUnit temp dir. The parsed descriptor's parameters are pointed at that dictionary,
 * at the tree focus determiner and at its config, and then the engine is built. A JCas is filled
 * with the token and multiword annotations that the lexical annotator would have left, using
 * word(). After processing, the Disambiguation, Focus and Tally annotations are read back and
 * compared with fixed values.
 */
package com.ibm.dltj.ls.annotator.semantic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.dltj.ls.examples.SemanticDictionaryExample;
import com.ibm.dltj.ls.mining.impl.DLTFocusDeterminerFactory;
import com.ibm.dltj.ls.typesystem.semantic.Disambiguation;
import com.ibm.dltj.ls.typesystem.semantic.Focus;
import com.ibm.dltj.ls.typesystem.semantic.Tally;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.metadata.ConfigurationParameterSettings;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SemanticAnnotatorTest {
    @TempDir
    Path dir;

    @Test
    void annotatorDisambiguatesWordsAndAddsFociAndTallies() throws Exception {
        // The dictionary is written before the descriptor is read, because its URL becomes the
        // value of the SemanticDictionary parameter.
        URL dictionary = dir.resolve("sample.dict").toUri().toURL();
        SemanticDictionaryExample.create(dictionary);

        URL descriptor = getClass().getResource("SemanticAnnotator.xml");
        AnalysisEngineDescription desc =
            UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(descriptor));
        // Settings are changed on the parsed description before produceAnalysisEngine, so the
        // engine starts with these values and not with the descriptor's own.
        ConfigurationParameterSettings settings = desc.getAnalysisEngineMetaData().getConfigurationParameterSettings();
        settings.setParameterValue("SemanticDictionary", dictionary.toString());
        settings.setParameterValue("FocusDeterminer", DLTFocusDeterminerFactory.TREE_EA);
        settings.setParameterValue("FocusDeterminerConfig", getClass().getResource("FocusDeterminerConfig.xml").toString());
        // The new JCas comes from the engine, so it carries the engine's type system, including
        // the uima.tt and MWU types that word() looks up by name.
        AnalysisEngine engine = UIMAFramework.produceAnalysisEngine(desc);

        JCas jcas = engine.newJCas();
        jcas.setDocumentText("The dog and the cat saw a bat.");
        word(jcas, "uima.tt.TokenAnnotation", 4, 7, "dog"); // the token under a unit is no mention of its own
        word(jcas, MWU, 4, 7, "dog");
        word(jcas, MWU, 16, 19, "cat");
        word(jcas, MWU, 26, 29, null); // no lemma: the covered text is looked up
        engine.process(jcas);

        List<String> found = new ArrayList<String>();
        // Disambiguations are read in annotation index order, which is by begin offset, so the
        // expected list follows the text from left to right.
        for (Iterator<?> it = jcas.getAnnotationIndex(Disambiguation.type).iterator(); it.hasNext();) {
            Disambiguation d = (Disambiguation) it.next();
            found.add(d.getBegin() + "-" + d.getEnd() + " " + d.getText() + " " + d.getId() + " " + d.getLabel() + " " + d.getScore());
        }
        // Each entry is begin-end, text, id, label and score. The bare token at 4-7 adds no entry
        // of its own. The unit without a lemma shows a null text, yet it is still resolved, to
        // bat_animal.
        assertEquals(List.of("4-7 dog dog Dog 1.0", "16-19 cat cat Cat 1.0", "26-29 null bat_animal Bat (animal) 1.0"), found);

        // Foci are read through the index named "Foci", and exactly one is expected: mammal.
        Iterator<?> foci = jcas.getJFSIndexRepository().getIndex("Foci", Focus.type).iterator();
        Focus focus = (Focus) foci.next();
        assertEquals("mammal Mammal 1.25", focus.getId() + " " + focus.getLabel() + " " + focus.getScore());
        assertEquals(false, foci.hasNext());

        Map<String, Double> tallies = new HashMap<String, Double>();
        // getAllIndexedFS returns every Tally whatever its span. Keying the map by id merges any
        // tallies that share an id, so size 9 counts distinct ids.
        for (Iterator<?> it = jcas.getJFSIndexRepository().getAllIndexedFS(Tally.type); it.hasNext();) {
            Tally t = (Tally) it.next();
            tallies.put(t.getId(), t.getScore());
        }
        assertEquals(9, tallies.size());
        assertEquals(0.625, tallies.get("animal"));
        assertNull(tallies.get("ball"));
        engine.destroy();
    }

    /**
     * Type name of the multiword units that word() creates for most of the input.
     */
    private static final String MWU = "com.ibm.dlt.uimatypes.MWU";

    /** A token or multiword unit of the lexical annotator, with a uima.tt.Lemma when lemma is given. */
    private static void word(JCas jcas, String type, int begin, int end, String lemma) {
        // Builds the annotation through the plain CAS interface, so any type name present in the
        // type system can be passed, for tokens and units alike.
        CAS cas = jcas.getCas();
        Type tokenType = cas.getTypeSystem().getType(type);
        AnnotationFS word = cas.createAnnotation(tokenType, begin, end);
        // The lemma is its own uima.tt.Lemma feature structure, whose "key" string holds the lemma
        // text and which hangs on the word's "lemma" feature. With a null lemma that feature is
        // left unset.
        if (lemma != null) {
            Type lemmaType = cas.getTypeSystem().getType("uima.tt.Lemma");
            FeatureStructure l = cas.createFS(lemmaType);
            l.setStringValue(lemmaType.getFeatureByBaseName("key"), lemma);
            word.setFeatureValue(tokenType.getFeatureByBaseName("lemma"), l);
        }
        // Only annotations added to the indexes can be seen by the annotator when it iterates
        // them; the lemma structure needs no index because it is reached through its word.
        cas.addFsToIndexes(word);
    }
}
