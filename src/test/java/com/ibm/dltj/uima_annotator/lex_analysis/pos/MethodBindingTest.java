/*
 * An inner annotator, Tagging, runs inside an engine described in code. It makes a Method from the
 * static dictionary URI, binds it for the language, tags two hand-built tokens, and records the
 * method's class name, the tag given to "bark", and bark's remaining entries in the static RESULT.
 * tag builds the description with an "en" group declaring PostLemmaEntryHandling, optionally sets
 * it, processes "the bark" and returns a copy of RESULT. The CRF test trains a small
 * CRFDictionary, points the static URI at it for one run, and restores the shipped jar in a
 * finally block.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.uima_annotator.component.CasAnnotator_ImplBase;
import com.ibm.dltj.uima_annotator.lex_analysis.LemmaEntry;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;

import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.CRFDictionary.PropertyName;
import com.ibm.dltj.crf.CRFTrainer;
import com.ibm.dltj.crf.feature.CSVFeatureTableParser;
import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.tagger.feature.PennTag;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.metadata.ConfigurationGroup;
import org.apache.uima.resource.metadata.ConfigurationParameter;
import org.apache.uima.resource.metadata.ConfigurationParameterDeclarations;
import org.apache.uima.resource.metadata.impl.ConfigurationGroup_impl;
import org.apache.uima.resource.metadata.impl.ConfigurationParameter_impl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Method made by newMethod is bound by a dltj annotator (007 CasAnnotator_ImplBase.bind), which sets
 * its PostTagHandling / PostLemmaEntryHandling from the language's configuration group.
 */
class MethodBindingTest {

    /**
     * The annotator writes here and the test reads here. tag clears the list before each run and
     * returns a copy.
     */
    static final List<String> RESULT = new ArrayList<String>();
    /**
     * This field is not final: the CRF test swaps it for its own dictionary file and restores it
     * afterwards.
     */
    static URI dictionary = new File("004_ibm/src/main/resources/com/ibm/langware/annotator/data/en/pos.jar").toURI();

    @TempDir
    Path dir;

    /** Tags "the bark" with the English tagger jar; bark has a verb entry before its noun entry. */
    public static class Tagging extends CasAnnotator_ImplBase {
        @Override
        protected void process(CAS cas, String language) throws AnalysisEngineProcessException {
            // The base class runs first; _ulocale, which is passed to newMethod next, is inherited
            // from it.
            super.process(cas, language);
            try {
                // bind is given the document language, so the "en" group's PostLemmaEntryHandling
                // applies to this method.
                Method<?> method = bind(Method.newMethod(dictionary, _ulocale), language);
                RESULT.add(method.getClass().getSimpleName());
                LexicalToken the = entries(new LexicalToken(), 0, 3, "the", 9, 0);
                // The verb-like entry with pos 2 is committed before the entry with pos 3, so any
                // change of order is the method's doing.
                LexicalToken bark = entries(entries(new LexicalToken(), 4, 8, "bark", 2, 0x42800000), 4, 8, "bark", 3, 0x00800000);
                // the CRF method reads each token's features from its annotation in the CAS
                the._addr = cas.getLowLevelCAS().ll_getFSRef(cas.createAnnotation(cas.getAnnotationType(), 0, 3));
                // Both tokens point at annotations covering their own offsets in "the bark".
                bark._addr = cas.getLowLevelCAS().ll_getFSRef(cas.createAnnotation(cas.getAnnotationType(), 4, 8));
                // The CAS and its text are set before invoke.
                method.setCas(cas, cas.getDocumentText());
                // The span 0 to 8 covers the whole text and both tokens in order.
                method.invoke(0, 8, List.of(the, bark));
                RESULT.add(bark._posTag);
                for (LemmaEntry e : bark) {
                    RESULT.add(e._lemma + "/" + e._pos);
                }
            } catch (Exception e) {
                throw new AnalysisEngineProcessException(e);
            }
        }
    }

    /**
     * Fills the current item and commits it, so calling the helper twice on one token gives two
     * entries in call order; begin and end are set again with the same values.
     */
    static LexicalToken entries(LexicalToken t, int begin, int end, String lemma, int pos, int mask) {
        t._begin = begin;
        t._end = end;
        LemmaEntry e = t.getCurItem();
        e._lemma = lemma;
        e._pos = pos;
        // A mask of 0 gives an empty morph array rather than an array holding 0.
        e._morphBitMasks = mask == 0 ? new int[0] : new int[] {mask};
        t.commitItem();
        return t;
    }

    static List<String> tag(String postLemmaEntryHandling) throws Exception {
        // The description is built in code as a primitive engine running Tagging.
        AnalysisEngineDescription d = UIMAFramework.getResourceSpecifierFactory().createAnalysisEngineDescription();
        d.setPrimitive(true);
        d.setAnnotatorImplementationName(Tagging.class.getName());
        d.getMetaData().setName("Tagging");
        ConfigurationParameterDeclarations decl = d.getMetaData().getConfigurationParameterDeclarations();
        ConfigurationParameter p = new ConfigurationParameter_impl();
        p.setName("PostLemmaEntryHandling");
        p.setType(ConfigurationParameter.TYPE_STRING);
        ConfigurationGroup g = new ConfigurationGroup_impl();
        // The group is named "en", matching the document language set below, so bind reads this
        // group.
        g.setNames(new String[] {"en"});
        g.setConfigurationParameters(new ConfigurationParameter[] {p});
        decl.setConfigurationGroups(new ConfigurationGroup[] {g});
        // With null, the parameter is declared but unset, so the default handling applies.
        if (postLemmaEntryHandling != null) {
            d.getMetaData().getConfigurationParameterSettings().setParameterValue("en", "PostLemmaEntryHandling", postLemmaEntryHandling);
        }
        AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(d);
        CAS cas = ae.newCAS();
        cas.setDocumentText("the bark");
        cas.setDocumentLanguage("en");
        // RESULT is cleared before process, because the annotator only appends to it.
        RESULT.clear();
        ae.process(cas);
        // The copy keeps this run's result even after a later tag call clears the shared list.
        return new ArrayList<String>(RESULT);
    }

    @Test
    void theTagMovesTheNounEntryFirstAndTheBoundFilterDecidesWhatStays() throws Exception {
        // the default BEST_ONLY keeps the noun alone; the language's setting keeps both, noun first
        assertEquals(List.of("MethodRuleBased", "NN", "bark/3"), tag(null));
        // With the group's setting, both entries stay and the noun entry (pos 3) comes first.
        assertEquals(List.of("MethodRuleBased", "NN", "bark/3", "bark/2"), tag("UNIQUE_LEMMA_STRING_AND_POS"));
    }

    @Test
    void aCrfDictionaryGivesTheCrfMethodWhosePennTagsReorderTheEntries() throws Exception {
        File dic = dir.resolve("pos.dic").toFile();
        EnumMap<PropertyName, Object> prop = new EnumMap<>(PropertyName.class);
        prop.put(PropertyName.DIC_LANGUAGE, "en");
        // The labels are Penn tags read through PennTag, so the CRF output can be compared with
        // the NN expected below.
        prop.put(PropertyName.LABEL_SET, List.of("DT", "NN", "NNS", "VBP"));
        prop.put(PropertyName.LABEL_CLASSNAME, PennTag.class.getName());
        prop.put(PropertyName.FEATURE_TEMPLATE, List.of("U00:%x[0,0]", "U01:%x[-1,0]", "B"));
        prop.put(PropertyName.FEATURE_PATH, List.of("/:coveredText()", "label"));
        CRFDictionary crf = CRFDictionary.newInstance(dic, prop);
        // The training file holds four quoted, tab-separated sentences with an empty line between
        // them; "bark" is NN after "the" and VBP after "dogs".
        Path train = Files.writeString(dir.resolve("train.tsv"), String.join("\n", "\"the\"\t\"DT\"", "\"bark\"\t\"NN\"", "",
                "\"dogs\"\t\"NNS\"", "\"bark\"\t\"VBP\"", "", "\"the\"\t\"DT\"", "\"dogs\"\t\"NNS\"", "\"bark\"\t\"VBP\"", "",
                "\"the\"\t\"DT\"", "\"dog\"\t\"NN\"") + "\n", StandardCharsets.UTF_8);
        CRFTrainer trainer = new CRFTrainer(crf);
        List<FeatureTable> tables = new CSVFeatureTableParser(crf).parse(train.toFile(), StandardCharsets.UTF_8);
        trainer.process(new ArrayList<>(tables), 30);
        // The trained model is saved to pos.dic before Tagging opens it through the swapped URI.
        crf.save();
        // Method.newMethod now receives the CRF file, which the expected result shows yields a
        // MethodCRF.
        dictionary = dic.toURI();
        try {
            assertEquals(List.of("MethodCRF", "NN", "bark/3"), tag(null));
        } finally {
            // The shipped jar is restored even when the assertion fails, so tests that run after
            // this one use the rule-based tagger again.
            dictionary = new File("004_ibm/src/main/resources/com/ibm/langware/annotator/data/en/pos.jar").toURI();
        }
    }
}
