/*
 * Builds analysis engines from the XML descriptors under QueryTermAnnotatorTest.DESC and runs each
 * on one document, with the annotator data directories on the data path. The resulting annotations
 * become short strings compared against expected lists. process creates a fresh resource manager,
 * engine and CAS on every call and may override one configuration parameter first; annotations,
 * candidates and the lemma loops only read the processed CAS. The tests cover tagging, lemmas,
 * multiword units, German compound splitting, languages without dictionaries, language
 * identification and the query variant.
 */
package com.ibm.uima.jFrostAnnotator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.langware.annotator.QueryTermAnnotatorTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.StringArrayFS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

/** The dltj annotator from its descriptors, on the data MakeAnnotatorData ships. */
class jFrostAnnotatorTest {

    /**
     * This is a relative path, resolved against the working directory, so the tests expect to run
     * from the directory that contains 004_ibm.
     */
    static final String DATA = "004_ibm/src/main/resources/com/ibm/langware/annotator/data";

    static CAS process(String descriptor, String text) throws Exception {
        return process(descriptor, text, null, null);
    }

    /** With the document language and ProcessLanguagesWithNoDictionaries set when not null. */
    static CAS process(String descriptor, String text, String language, String noDictionaries) throws Exception {
        ResourceManager rm = UIMAFramework.newDefaultResourceManager();
        // The data root and its en and de subdirectories are joined with the platform path
        // separator, so resources in any of the three can be found.
        rm.setDataPath(DATA + File.pathSeparator + DATA + "/en" + File.pathSeparator + DATA + "/de");
        AnalysisEngineDescription d = UIMAFramework.getXMLParser()
                .parseAnalysisEngineDescription(new XMLInputSource(new File(QueryTermAnnotatorTest.DESC + descriptor)));
        // The fourth argument doubles as a switch. The value "compound tokens" sets
        // CreateCompoundPartsInsteadOfToken to false instead, and any other non-null value becomes
        // ProcessLanguagesWithNoDictionaries. Both edits go into the description before
        // produceAnalysisEngine, so the engine starts with them.
        if ("compound tokens".equals(noDictionaries)) {
            d.getMetaData().getConfigurationParameterSettings().setParameterValue("CreateCompoundPartsInsteadOfToken", Boolean.FALSE);
        } else if (noDictionaries != null) {
            d.getMetaData().getConfigurationParameterSettings().setParameterValue("ProcessLanguagesWithNoDictionaries", noDictionaries);
        }
        // A new engine per call keeps the parameter overrides of one test out of the next.
        AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(d, rm, null);
        CAS cas = ae.newCAS();
        cas.setDocumentText(text);
        // When no language is given the CAS keeps its default, and the language identification
        // tests read the language the engine then sets.
        if (language != null) {
            cas.setDocumentLanguage(language);
        }
        ae.process(cas);
        return cas;
    }

    /** "text/feature" for each annotation of the type. */
    static List<String> annotations(CAS cas, String typeName, String feature) {
        Type type = cas.getTypeSystem().getType(typeName);
        List<String> out = new ArrayList<String>();
        // UIMA's annotation index orders by begin ascending and, on equal begins, puts longer
        // spans first. That is why a compound such as haustür is listed before its part haus.
        for (AnnotationFS a : cas.getAnnotationIndex(type)) {
            String value = "";
            // Array-valued features print as a list, for example car/[auto, automobile]. Other
            // features use their string form, and an unset value prints as null through
            // concatenation, as in Le/null.
            if (feature != null && type.getFeatureByBaseName(feature).getRange().isArray()) {
                value = "/" + List.of(((StringArrayFS) a.getFeatureValue(type.getFeatureByBaseName(feature))).toArray());
            } else if (feature != null) {
                value = "/" + a.getFeatureValueAsString(type.getFeatureByBaseName(feature));
            }
            out.add(a.getCoveredText() + value);
        }
        return out;
    }

    @Test
    void tokensGetLemmasAndRuleBasedTagsThatResolveNounVerbWords() throws Exception {
        CAS cas = process("LexicalAnalysis.xml", "The dogs bark loudly. The bark was loud.");
        assertEquals(List.of("The/DT", "dogs/NNS", "bark/VBP", "loudly/RB", "./.", "The/DT", "bark/NN", "was/VBD", "loud/JJ", "./."),
                annotations(cas, "uima.tt.TokenAnnotation", "posTag"));
        Type token = cas.getTypeSystem().getType("uima.tt.TokenAnnotation");
        Type lemma = cas.getTypeSystem().getType("uima.tt.Lemma");
        List<String> lemmas = new ArrayList<String>();
        for (AnnotationFS a : cas.getAnnotationIndex(token)) {
            FeatureStructure l = a.getFeatureValue(token.getFeatureByBaseName("lemma"));
            // Tokens without a lemma are skipped, which is why the two periods add nothing and ten
            // tokens give eight lemmas.
            if (l != null) {
                lemmas.add(l.getStringValue(lemma.getFeatureByBaseName("key")) + "/" + l.getIntValue(lemma.getFeatureByBaseName("partOfSpeech")));
            }
        }
        // the tag picks the reading: bark as a verb (2) after a plural noun, as a noun (3) after a determiner
        assertEquals(List.of("the/9", "dog/3", "bark/2", "loudly/5", "the/9", "bark/3", "be/2", "loud/4"), lemmas);
        assertEquals(List.of("The dogs bark loudly.", "The bark was loud."), annotations(cas, "uima.tt.SentenceAnnotation", null));
    }

    @Test
    void multiwordUnitsOfTheEnglishMultiwordDictionaryGetTheirLemmas() throws Exception {
        CAS cas = process("LexicalAnalysis.xml", "the dog ate a hot dog in new york.");
        Type mwu = cas.getTypeSystem().getType("com.ibm.dlt.uimatypes.MWU");
        Type lemma = cas.getTypeSystem().getType("uima.tt.Lemma");
        List<String> units = new ArrayList<String>();
        for (AnnotationFS a : cas.getAnnotationIndex(mwu)) {
            FeatureStructure l = a.getFeatureValue(mwu.getFeatureByBaseName("lemma"));
            // The lemma key can differ in case from the covered text: new york gives New York.
            units.add(a.getCoveredText() + "/" + l.getStringValue(lemma.getFeatureByBaseName("key")));
        }
        assertEquals(List.of("hot dog/hot dog", "new york/New York"), units);
    }

    @Test
    void germanCompoundsAreSplitIntoPartsByTheGermanDecompositionRules() throws Exception {
        String text = "die haustür und das gartentor sind alt.";
        // by default the parts stand in for the compound as tokens
        assertEquals(List.of("die", "haus", "tür", "und", "das", "garten", "tor", "sind", "alt", "."),
                annotations(process("LexicalAnalysis.xml", text, "de", null), "uima.tt.TokenAnnotation", null));
        // CreateCompoundPartsInsteadOfToken false: the compound is a token too, its parts CompPartAnnotations (a token subtype)
        CAS cas = process("LexicalAnalysis.xml", text, "de", "compound tokens");
        // When the compound is kept as a token, it comes before haus because they share a begin
        // and haus is shorter. The parts, being CompPartAnnotations, also appear in the token
        // index.
        assertEquals(List.of("die", "haustür", "haus", "tür", "und", "das", "gartentor", "garten", "tor", "sind", "alt", "."),
                annotations(cas, "uima.tt.TokenAnnotation", null));
        assertEquals(List.of("haus", "tür", "garten", "tor"), annotations(cas, "uima.tt.CompPartAnnotation", null));
    }

    @Test
    void languageWithoutDictionariesIsTokenizedSkippedOrRefused() throws Exception {
        String text = "Le chien aboie.";
        // Each ProcessLanguagesWithNoDictionaries value for French behaves differently: tokenize
        // gives tokens without posTag, skip gives no tokens at all, and error makes process throw
        // AnalysisEngineProcessException.
        assertEquals(List.of("Le/null", "chien/null", "aboie/null", "./null"), // no lexicon, no tagger
                annotations(process("LexicalAnalysis.xml", text, "fr", "tokenize"), "uima.tt.TokenAnnotation", "posTag"));
        assertEquals(List.of(), annotations(process("LexicalAnalysis.xml", text, "fr", "skip"), "uima.tt.TokenAnnotation", null));
        assertThrows(AnalysisEngineProcessException.class, () -> process("LexicalAnalysis.xml", text, "fr", "error"));
    }

    @Test
    void englishAndGermanTextsAreIdentifiedWithRankedCandidates() throws Exception {
        CAS de = process("LanguageIdentification.xml", "Der Hund ist in dem Haus und die Katze ist nicht mit ihm auf der Strasse.");
        assertEquals("de", de.getDocumentLanguage());
        // "in" is in both lists, but one English hit in 15 words is below English's confidence threshold
        assertEquals(List.of("de 1.0"), candidates(de));
        CAS mixed = process("LanguageIdentification.xml", "Der Hund und die Katze ist in the house and the dog is in it.");
        assertEquals("en", mixed.getDocumentLanguage());
        assertEquals(List.of("en 1.0", "de 0.0"), candidates(mixed));
        CAS en = process("LanguageIdentification.xml", "The cat is in the house and it was with the dog.");
        assertEquals("en", en.getDocumentLanguage());
        assertEquals(List.of("en 1.0"), candidates(en));
    }

    /**
     * Walks the languageCandidates FS list of the document annotation. Each NonEmptyFSList head is
     * read as a LanguageConfidencePair and printed as language and confidence. The walk stops at
     * null or at the first node that is not a NonEmptyFSList, such as the empty list.
     */
    static List<String> candidates(CAS cas) {
        Type doc = cas.getDocumentAnnotation().getType();
        Type pair = cas.getTypeSystem().getType("uima.tt.LanguageConfidencePair");
        List<String> out = new ArrayList<String>();
        FeatureStructure list = cas.getDocumentAnnotation().getFeatureValue(doc.getFeatureByBaseName("languageCandidates"));
        Type ne = cas.getTypeSystem().getType(CAS.TYPE_NAME_NON_EMPTY_FS_LIST);
        while (list != null && list.getType().equals(ne)) {
            FeatureStructure p = list.getFeatureValue(ne.getFeatureByBaseName("head"));
            out.add(p.getStringValue(pair.getFeatureByBaseName("language")) + " " + p.getFeatureValueAsString(pair.getFeatureByBaseName("languageConfidence")));
            list = list.getFeatureValue(ne.getFeatureByBaseName("tail"));
        }
        return out;
    }

    @Test
    void queryVariantMarksStopwordsBoostTermsAndSynonyms() throws Exception {
        // The property selects the lexical annotator implementation and is set before process
        // builds the engine. The finally block clears it so later tests get the default.
        System.setProperty("dlt.anno.lex.impl", "com.ibm.langware.annotator.jFrostLexAnnotatorOF");
        try {
            CAS cas = process("QueryLexicalAnalysis.xml", "the big car and the fast automobile");
            assertEquals(List.of("the", "and", "the"), annotations(cas, "uima.tt.StopwordAnnotation", null));
            // The value feature of BoostTermAnnotation is read as a string, so the boost prints as
            // automobile/5.
            assertEquals(List.of("automobile/5"), annotations(cas, "com.ibm.es.tt.BoostTermAnnotation", "value"));
            assertEquals(List.of("car/[auto, automobile]", "fast/[quick]"), annotations(cas, "uima.tt.SynonymAnnotation", "synonyms"));
        } finally {
            System.clearProperty("dlt.anno.lex.impl");
        }
    }
}
