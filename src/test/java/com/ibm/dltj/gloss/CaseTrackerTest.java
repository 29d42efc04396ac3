package com.ibm.dltj.gloss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.StringCharacterIterator;

import org.junit.jupiter.api.Test;

/** The per-character case tracker of the lowercase nets gives the case CaseGloss finds for the whole word. */
class CaseTrackerTest {

    @Test
    void trackerAgreesWithTheWordCase() {
        for (String word : new String[] {"cat", "Cat", "CAT", "cAt", "C", "1A", "4x4"}) {
            int state = 1;
            for (char c : word.toCharArray()) {
                state = CaseGloss.CaseExtractor.takeStepWithOffset(state, CaseGloss.CaseExtractor.getOffset(c));
            }
            int expected = CaseGloss.CaseExtractor.getSubStringCase(new StringCharacterIterator(word), 0, word.length()) & 24;
            assertEquals(expected, CaseGloss.CaseExtractor.getCaseMask(state), word);
        }
    }
}
