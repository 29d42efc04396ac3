package com.ibm.dltj.normaliser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.util.IntArray;
import com.ibm.icu.text.Normalizer2;

import org.junit.jupiter.api.Test;

class DLTNormaliserTest {

    @Test
    void normalisesAndAlignsTheOffsets() throws Exception {
        DLTNormaliser normaliser = new DLTNormaliser(Dictionary.createDictionary(new DictionaryInfo()), "nfkc",
                Normalizer2.Mode.COMPOSE);
        IntArray offsets = new IntArray();

        assertEquals("fine full", normaliser.normalise("\ufb01ne \uff46\uff55\uff4c\uff4c", offsets));
        // the ligature (1 character) became "fi": source offset 1 meets normalised offset 2
        assertEquals(2, offsets.size());
        assertEquals(1, offsets.get(0));
        assertEquals(2, offsets.get(1));

        // a compatibility ideograph outside the basic plane (U+2F800) is normalised whole
        assertEquals("a\u4e3d", normaliser.normalise("a\ud87e\udc00", offsets));
    }
}
