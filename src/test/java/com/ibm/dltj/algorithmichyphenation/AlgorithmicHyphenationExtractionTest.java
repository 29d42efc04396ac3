/*
 * Builds a one-rule hyphenation dictionary in memory and hands it to
 * AlgorithmicHyphenationExtraction for English. It then checks the points found in a word, each
 * printed as "position:hyphenated word".
 */
package com.ibm.dltj.algorithmichyphenation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.HyphenationPoint;
import com.ibm.dltj.gloss.HyphenationRuleGloss;

/** Hyphenation points found by the rules of a hyphenation dictionary. */
class AlgorithmicHyphenationExtractionTest {

    private static List<String> points(AlgorithmicHyphenationExtraction h, String word) {
        List<String> got = new ArrayList<>();
        // The range from 0 to the word's length asks for points over the whole word.
        for (HyphenationPoint p : h.hyphenateWord(new StringCharacterIterator(word), 0, word.length())) {
            got.add(p.getPosition() + ":" + p.getWord());
        }
        return got;
    }

    @Test
    void ruleOfTheDictionaryPutsAHyphenBetweenDoubledConsonants() throws Exception {
        Dictionary rules = new Dictionary();
        rules.registerType(84, "en");
        // under "tt": a hyphen between the two t's where a vowel stands before and after
        rules.addWord("tt", new HyphenationRuleGloss("0xff,0,0,a,e,i,o,u,;", "0xff,0,0,a,e,i,o,u,;", "(t-t)", 1, 3, 1, 0, -1, 1, 2));
        AlgorithmicHyphenationExtraction h = new AlgorithmicHyphenationExtraction();
        // A dictionary holding no rules is refused with false; the return value for the rule
        // dictionary set next is not checked.
        assertFalse(h.setAlgorithmicHyphenDictionary(new Dictionary(), "en"));
        h.setAlgorithmicHyphenDictionary(rules, "en");

        // In "bitter" the doubled t stands at 2 and 3, between the vowels i and e, so the single
        // point falls at 3 and the word reads "bit-ter".
        assertEquals(List.of("3:bit-ter"), points(h, "bitter"));
    }
}
