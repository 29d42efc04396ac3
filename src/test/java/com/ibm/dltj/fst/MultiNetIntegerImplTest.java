/*
 * Builds a small integer-based multi-net of English word forms with lemma glosses, then checks
 * lookup, prefix traversal, contraction, writing to a byte stream, reading back and the removal of
 * glosses and words during building. On writing, the glosses are replaced by numbers from a
 * GlossMapper, and after reading, a GlossProcessor swaps those numbers back for the real glosses
 * using an array filled from the same mapper. Removal is tested before endBuild, while equal gloss
 * collections are still shared between words.
 */
package com.ibm.dltj.fst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.gloss.GlossPool;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MapperGloss;

class MultiNetIntegerImplTest {

    /**
     * Shared gloss instances, so assertions can compare them by equality with what the net
     * returns.
     */
    static final LemmaGloss GO = new LemmaGloss("go");
    static final LemmaGloss GOOD = new LemmaGloss("good");

    /**
     * The iterator is created at its start and the full word length is passed, so the whole string
     * becomes one entry.
     */
    static void add(MultiNet net, String word, Gloss g) throws Exception {
        net.add(new StringCharacterIterator(word), word.length(), g);
    }

    /**
     * Returns the first gloss of the word's collection, or null if the word is not in the net.
     */
    static Gloss lemma(MultiNet net, String word) {
        GlossCollection gc = net.get(word);
        return (gc == null) ? null : gc.get(0);
    }

    /**
     * Leaves the net in the building state; each test decides whether to call endBuild.
     */
    static MultiNetIntegerImpl build() throws Exception {
        MultiNetIntegerImpl net = new MultiNetIntegerImpl();
        net.startBuild(true);
        for (String w : new String[] {"go", "goes", "gone", "went"})
            add(net, w, GO);
        add(net, "good", GOOD);
        return net;
    }

    @Test
    void buildLookUpContractSaveAndRead() throws Exception {
        MultiNetIntegerImpl net = build();
        net.endBuild();
        assertEquals(GO, lemma(net, "goes"));
        assertEquals(GOOD, lemma(net, "good"));
        assertNull(net.get("goo"));
        MatchBuffer mb = new MatchBuffer();
        // Traversal counts the entries that are prefixes of the input: "go" ending at 2 and "good"
        // ending at 4, which MatchBuffer.index records in that order.
        assertEquals(2, net.traverse(new StringCharacterIterator("goodness"), mb));
        assertEquals(2, mb.index[0]);
        assertEquals(4, mb.index[1]);
        // Contraction follows the lookups, so the lookups test the net before it is contracted and
        // writing tests it after.
        net.contract();

        // Both lemma glosses go into one pool of their type, giving each of them a number in the
        // mapper.
        GlossPool lemmas = new GlossPool(GO.getType(), null);
        lemmas.add(GO);
        lemmas.add(GOOD);
        // The pools array is indexed by gloss type, so it must be at least type + 1 long; slots
        // for other types stay null.
        GlossPool[] pools = new GlossPool[GO.getType() + 1];
        pools[GO.getType()] = lemmas;
        GlossMapper mapper = new GlossMapper(pools);
        // byNumber reverses the mapper's numbering so that the read-back step can turn each number
        // back into its gloss.
        final Gloss[] byNumber = new Gloss[2];
        byNumber[mapper.getGlossIndex(GO)] = GO;
        byNumber[mapper.getGlossIndex(GOOD)] = GOOD;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // The FSA contents are written before the gloss collections, the same order readContents
        // reads them in.
        net.writeFSAContents(out);
        net.writeGlossCollections(out, mapper);

        MultiNetIntegerImpl read = new MultiNetIntegerImpl();
        read.readContents(new DataInputStream(new ByteArrayInputStream(file.toByteArray())), 0);
        // After reading, each collection holds MapperGloss entries that carry only the mapper
        // number in map, and this processor replaces each one in place with the gloss of that
        // number.
        read.processGlosses(new GlossProcessor() {
            public void reset() {
            }

            public Object process(Object gloss) {
                GlossCollection gc = (GlossCollection) gloss;
                for (int i = 0; i < gc.size(); i++)
                    gc.set(i, byNumber[((MapperGloss) gc.get(i)).map]);
                return gc;
            }
        });
        List<String> words = new ArrayList<String>();
        for (Iterator<Map.Entry<String, Object>> it = read.iterator(); it.hasNext();) {
            Map.Entry<String, Object> e = it.next();
            words.add(e.getKey() + "=" + ((GlossCollection) e.getValue()).get(0));
        }
        // The iterator returns words in sorted order, each with its restored lemma.
        assertEquals("[go=Lemma(\"go\"), goes=Lemma(\"go\"), gone=Lemma(\"go\"), good=Lemma(\"good\"), went=Lemma(\"go\")]",
                words.toString());
        // "wen" is only a prefix of "went", so it must not be found as a word.
        assertNull(read.get("wen"));
    }

    /**
     * While the net is built (its equal gloss collections shared): one gloss of a word whose
     * glosses another word shares, then a word that others go on from, a word below a branch, and
     * the last word of a branch.
     */
    @Test
    void removeKeepsTheOtherWords() throws Exception {
        MultiNetIntegerImpl net = build();
        // Now "gone" and "went" both hold GO and GOOD, so their equal collections are shared while
        // building.
        add(net, "gone", GOOD);
        add(net, "went", GOOD);
        // Removing GOOD from "went" must leave "gone" with both glosses, so the shared collection
        // cannot be changed in place.
        net.removeGloss(new StringCharacterIterator("went"), 4, GOOD);
        assertEquals(1, net.get("went").size());
        assertEquals(2, net.get("gone").size());
        // remove returns the number of words removed: "go" is removed even though "goes", "gone"
        // and "good" continue from it.
        assertEquals(1, net.remove(new StringCharacterIterator("go"), 2));
        assertEquals(1, net.remove(new StringCharacterIterator("goes"), 4));
        // "goo" is a path inside the net but not a word, so nothing is removed and 0 is returned.
        assertEquals(0, net.remove(new StringCharacterIterator("goo"), 3));
        assertNull(net.get("go"));
        assertNull(net.get("goes"));
        assertEquals(GO, lemma(net, "gone"));
        assertEquals(GOOD, lemma(net, "good"));
        // "went" is the only word on its branch, so removing it must not disturb the other words.
        assertEquals(1, net.remove(new StringCharacterIterator("went"), 4));
        assertNull(net.get("went"));
        assertEquals(GO, lemma(net, "gone"));
    }
}
