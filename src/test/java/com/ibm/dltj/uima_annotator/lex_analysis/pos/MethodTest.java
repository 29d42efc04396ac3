/*
 * Runs the part-of-speech method loaded from the English tagger jar over hand-built tokens and
 * checks the tag it writes into each token's _posTag. The text goes to setCas before invoke, so
 * the method can look up each token's characters by its offsets.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.uima_annotator.lex_analysis.LemmaEntry;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Method.newMethod on the shipped English tagger jar. */
class MethodTest {

    /**
     * Makes a token spanning [begin, end); a nonzero pos also commits one lemma entry holding that
     * code and a one-element morph mask array, while pos 0 leaves the token with no lemma entry at
     * all.
     */
    static LexicalToken token(int begin, int end, int pos, int mask) {
        LexicalToken t = new LexicalToken();
        t._begin = begin;
        t._end = end;
        if (pos != 0) {
            LemmaEntry e = t.getCurItem();
            e._pos = pos;
            e._morphBitMasks = new int[] {mask};
            t.commitItem();
        }
        return t;
    }

    @Test
    void theRuleBasedJarGivesARuleBasedMethodThatTagsTokens() throws Exception {
        Method<?> method = Method.newMethod(new File("004_ibm/src/main/resources/com/ibm/langware/annotator/data/en/pos.jar").toURI(), new ULocale("en"));
        assertTrue(method instanceof MethodRuleBased, method.toString());
        String text = "the dogs of Fido";
        // The spans match the text: "the" 0–3, "dogs" 4–8, "of" 9–11 and "Fido" 12–16, the last
        // built with pos 0.
        List<LexicalToken> tokens = List.of(token(0, 3, 9, 0), token(4, 8, 3, 0x00400000), token(9, 11, 6, 0), token(12, 16, 0, 0));
        method.setCas(null, text);
        method.invoke(0, text.length(), tokens);
        List<String> tags = new ArrayList<String>();
        for (LexicalToken t : tokens) {
            tags.add(t._posTag);
        }
        // Fido has no lemma entry: its tag comes from the text (title case: proper noun)
        assertEquals(List.of("DT", "NNS", "IN", "NNP"), tags);
    }
}
