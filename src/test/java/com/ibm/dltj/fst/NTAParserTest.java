/*
 * Opens a session over three dictionaries and checks that words missing from the first one are
 * still recognised as standard tokens through the dictionaries that follow it. Each dictionary
 * maps its words to a morph gloss holding a lemma gloss of the same word, and the test's
 * ParsingStream collects only the text of the standard tokens, in the order the session reports
 * them.
 */
package com.ibm.dltj.fst;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.Session;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.parser.ParsingStream;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NTAParserTest {

    /**
     * The first argument goes to DictionaryInfo.setAffectsTokenization; both gloss types must be
     * registered before addMorphGloss can store a lemma.
     */
    static Dictionary dict(int affectsTokenization, String... words) throws DLTException {
        DictionaryInfo info = new DictionaryInfo();
        info.setAffectsTokenization(affectsTokenization);
        Dictionary d = Dictionary.createDictionary(info);
        d.registerType(GlossTypes.TYPE_MORPH, "en");
        d.registerType(GlossTypes.TYPE_LEMMA, "en");
        for (String w : words)
            d.addWord(w, d.addMorphGloss(new Gloss[] {new LemmaGloss(w)}));
        return d;
    }

    @Test
    void aTokenMissingFromTheFirstNtaDictionaryIsLookedUpInTheNextOne() throws Exception {
        String text = "red car";
        Session session = new Session("en");
        // "blue" is in the first dictionary but does not occur in the text, so "red" and "car" can
        // only be found in the second and third.
        session.open(new Dictionary[] {dict(0, "blue"), dict(-1, "red"), dict(-1, "car")}, 0);
        List<String> nta = new ArrayList<String>();
        session.processText(new StringCharacterIterator(text), new ParsingStream() {
            // Only createStd records anything, the text between b and e; unknown words,
            // punctuation and breakpoints are ignored, so an unrecognised "red" or "car" would
            // simply be missing.
            public void createStd(int p, int b, int e, GlossCollection gc) { nta.add(text.substring(b, e)); }
            public void createUnknown(int p, int b, int e, int type) {}
            public void createPunctuation(int p, int b, int e, int type) {}
            public int startGroup(int b, int e, int type) { return 0; }
            public void closeGroup(int g) {}
            public void close() {}
            public void createBreakpoint(int b, int e, int type) {}
            public void reset(UniLexAnalyzer analyzer) {}
            public void fork() {}
            public void addToFork() {}
            public void mergeRoutes(int p) {}
        });
        // Both words must be reported as standard tokens, in text order.
        assertEquals(List.of("red", "car"), nta);
    }
}
