/*
 * Builds a one-word NetGenericDictionary and checks that endBuild also closes the gloss-collection
 * handler's build and leaves the word's lemma readable.
 */
package com.ibm.dltj.fst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.text.StringCharacterIterator;

import org.junit.jupiter.api.Test;

import com.ibm.dltj.gloss.LemmaGloss;

class NetGenericDictionaryTest {

    @Test
    void endBuildEndsTheGlossCollectionBuild() throws Exception {
        NetGenericDictionary dict = new NetGenericDictionary();
        dict.startBuild(true);
        dict.add(new StringCharacterIterator("cats"), 4, new LemmaGloss("cat"));
        dict.endBuild();
        // The handler must report that its build is no longer started once endBuild has returned.
        assertFalse(dict.getGlossCollectionHandler().buildStarted());
        assertEquals(new LemmaGloss("cat"), dict.get("cats").get(0));
    }
}
