package com.ibm.dltj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.gloss.CatNameGloss;
import com.ibm.dltj.gloss.IntegerGloss;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Language identification over a dictionary whose words carry a language name and a weight. */
class LangIDSessionTest {

    private static void add(Dictionary d, String lang, String... words) throws DLTException {
        Gloss anywhere = d.addFeatureSetGloss(0, 1 | 2 | 8, false, false, true, false);
        Gloss name = d.addGloss(GlossTypes.TYPE_CATNAME, new CatNameGloss(lang));
        Gloss weight = d.addGloss(GlossTypes.TYPE_INTEGER, new IntegerGloss(10));
        for (String w : words) {
            d.addWord(w, d.addMorphGloss(new Gloss[] {anywhere, name, weight}));
        }
    }

    private static List<String> identify(LangIDSession session, String text) throws DLTException {
        List<String> out = new ArrayList<String>();
        for (LanguageGuess g : session.identifyLanguage(new StringCharacterIterator(text))) {
            out.add(g.getLanguage() + " " + g.getScore() + " " + g.getConfidence());
        }
        return out;
    }

    private static LangIDSession open() throws DLTException {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        for (int type : new int[] {GlossTypes.TYPE_MORPH, GlossTypes.TYPE_FEATURESET, GlossTypes.TYPE_INTEGER, GlossTypes.TYPE_CATNAME}) {
            d.registerType(type, "en");
            d.registerType(type, "de");
        }
        add(d, "en", "the", "house", "is", "big", "a");
        add(d, "de", "das", "haus", "ist", "und", "groß");
        LangIDSession session = new LangIDSession();
        session.open(new Dictionary[] {d});
        return session;
    }

    @Test
    void languagesAreRankedByScoreAndTextWithoutKnownWordsIsUnknown() throws Exception {
        LangIDSession session = open();
        assertEquals(List.of("de 70 1", "en 40 0"), identify(session, "The house is big und das Haus ist groß, das Haus."));
        assertEquals(List.of("en 40 1"), identify(session, "The house is big."));
        // no language scores: the unknown tokens vote for simple (not complex) text
        assertEquals(List.of("STL 2 1"), identify(session, "xyz qqq"));
        // each text counts its own votes
        assertEquals(List.of("STL 2 1"), identify(session, "xyz qqq"));
        // and its own confidences: English, the top guess of the text before, is not confident here
        assertEquals(List.of("de 70 1", "en 40 0"), identify(session, "The house is big und das Haus ist groß, das Haus."));
    }

    @Test
    void theThresholdTableOfEachDictionaryIsRead() throws Exception {
        Dictionary[] dicts = new Dictionary[2];
        String[][] words = {{"en", "1", "the", "house", "is", "big"}, {"de", "100", "das", "haus", "ist", "groß"}};
        for (int i = 0; i < 2; i++) {
            Dictionary d = dicts[i] = Dictionary.createDictionary(new DictionaryInfo());
            for (int type : new int[] {GlossTypes.TYPE_MORPH, GlossTypes.TYPE_FEATURESET, GlossTypes.TYPE_INTEGER, GlossTypes.TYPE_CATNAME}) {
                d.registerType(type, words[i][0]);
            }
            add(d, words[i][0], Arrays.copyOfRange(words[i], 2, 6));
            d.addWord("jfrost_confThres4Lang", d.addMorphGloss(new Gloss[] {
                d.addGloss(GlossTypes.TYPE_CATNAME, new CatNameGloss(words[i][0])),
                d.addGloss(GlossTypes.TYPE_INTEGER, new IntegerGloss(Integer.parseInt(words[i][1])))}));
        }
        LangIDSession session = new LangIDSession();
        session.open(dicts);
        // German's threshold, from the second dictionary, is too high for a confident guess
        assertEquals(List.of("STL 0 1"), identify(session, "das Haus ist groß"));
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aTextEndingInAKnownWordEndsAtTheEndOfText() throws Exception {
        // the break rules read the end of text after the last word (they looped here)
        assertEquals(List.of("en 20 1"), identify(open(), "the house"));
    }

    @Test
    void anUnknownWordEndingInAKnownWordCountsForItsLanguage() throws Exception {
        // "data" and "idea" are not words of the dictionary; the reversed lookup finds their ending "a"
        // (and "and" begins with it): the, the and three times "a"
        assertEquals(List.of("en 50 1"), identify(open(), "The data and the idea"));
    }
}
