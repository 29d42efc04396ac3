package com.ibm.dltj.nondeterm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.gloss.LemmaGloss;

import org.junit.jupiter.api.Test;

class AdvancedLookupDriverTest {

    @Test
    void fuzzyMatchFillsTheWildcards() throws Exception {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(GlossTypes.TYPE_LEMMA, "en");
        for (String w : new String[] {"house", "horse", "mouse", "hose", "garden"}) {
            d.addWord(w, new LemmaGloss(w));
        }
        AdvancedLookupDriver driver = new AdvancedLookupDriver(new Dictionary[] {d});

        assertArrayEquals(new String[] {"house"}, driver.match("h?use", AdvancedLookupDriver.MATCH_FUZZY, 5));
    }
}
