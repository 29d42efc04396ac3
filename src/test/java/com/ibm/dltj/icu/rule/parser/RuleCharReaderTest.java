/*
 * Checks that the scan index reported by RuleCharReader is the position of the character nextChar
 * has just returned, starting with 0 for the first character.
 */
package com.ibm.dltj.icu.rule.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RuleCharReaderTest {
    @Test
    void scanIndexFollowsTheCharactersFromTheFirstOn() {
        RuleCharReader reader = new RuleCharReader("$ab");
        // After "$" is read the index is 0, and after "a" it is 1, so the index marks the returned
        // character rather than the next one.
        assertEquals('$', reader.nextChar().getChar32());
        assertEquals(0, reader.getScanIndex());
        assertEquals('a', reader.nextChar().getChar32());
        assertEquals(1, reader.getScanIndex());
    }
}
