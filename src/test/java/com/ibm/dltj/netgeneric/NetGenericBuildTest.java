/*
 * Builds small word automata through NetGenericFactory and checks lookups, minimality, removal,
 * staging, regular expressions, dictionary insertion and saving and loading. The key helper turns
 * a word into one index sequence: its letters, then the value index, then a trailing zero. That
 * same sequence is used both to write with modifyEntry and to read with getEntry. Writes are
 * finished with endModify before any lookup, and a word that has no value reads back as -1. The
 * Trie class supplies a second automaton through the Merger.MergerNode calls that attachFSA walks,
 * and isEquivalent walks it through MergerNodeAdapter.
 */
package com.ibm.dltj.netgeneric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.fst.CharacterMap;
import com.ibm.dltj.fst.NetGenericDictionary;
import com.ibm.dltj.gloss.LemmaGloss;

class NetGenericBuildTest {

    /** Index 1 holds the word's value; letters follow from index 2. */
    static final int FIRST_LINK = 2;
    static final int VALUE = 1;

    /**
     * Each letter becomes its offset from 'a' plus FIRST_LINK, then VALUE follows, and the last
     * slot keeps the array's default 0, so "cat" gives {4, 2, 21, 1, 0}. Only 'a' to 'z' fit,
     * giving indexes 2 to 27.
     */
    static int[] key(String word) {
        int[] k = new int[word.length() + 2];
        for (int i = 0; i < word.length(); i++)
            k[i] = word.charAt(i) - 'a' + FIRST_LINK;
        k[word.length()] = VALUE;
        return k;
    }

    /**
     * Reads the value stored under the word; the tests expect -1 for prefixes such as "ca", for
     * extensions such as "carts" and for removed words.
     */
    static int lookup(NetGenericReadOnly net, String word) {
        return net.getEntry(new NetGeneric.IndexIterator.Array(key(word)));
    }

    /**
     * Sets the maximum index to FIRST_LINK + 26 = 28, one above the index 27 of 'z', and stores
     * plain integers under index VALUE.
     */
    static NetGenericFullAccess newNet() throws DLTException {
        NetGenericFullAccess net = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, FIRST_LINK, null);
        net.setPayloadManipulator(VALUE, PayloadManipulator.SimpleInteger);
        net.setMaxIndex(FIRST_LINK + 26);
        return net;
    }

    /**
     * Writes through a Setter change; the tests pass -1 to take a word out, after which lookup
     * returns -1 for it.
     */
    static void add(NetGeneric net, String word, int value) throws DLTException {
        net.modifyEntry(new NetGeneric.IndexIterator.Array(key(word)), new NetGeneric.ChangeEncapsulator.Setter(value));
    }

    /** A word tree handed to attachFSA, as the dictionaries hand theirs. */
    static class Trie implements Merger.MergerNode {
        final TreeMap<Integer, Trie> next = new TreeMap<Integer, Trie>();
        Integer value;

        /**
         * Walks the word's key, creating missing children, and skips every entry below FIRST_LINK
         * (the VALUE marker and the trailing 0), so the value lands on the node after the last
         * letter. A repeated word overwrites its value, and returning this lets puts be chained.
         */
        Trie put(String word, int v) {
            Trie t = this;
            for (int k : key(word))
                if (k >= FIRST_LINK)
                    t = t.next.computeIfAbsent(k, x -> new Trie());
            t.value = v;
            return this;
        }

        public boolean startCopy() { return true; }
        /**
         * Letter links come out in ascending order because next is a TreeMap; VALUE is never among
         * them and is reported only through transitionPresent.
         */
        public int[] gatherLinks() { return next.keySet().stream().mapToInt(Integer::intValue).toArray(); }
        /**
         * Index VALUE asks whether this node ends a word; any other index asks for a child.
         */
        public boolean transitionPresent(int i) { return i == VALUE ? value != null : next.containsKey(i); }
        /**
         * Returns the node's value whatever index is asked; the value is null for a node that ends
         * no word.
         */
        public Object transitionValue(int i) { return value; }
        public Merger.MergerNode getTransition(int i) { return next.get(i); }
        public void finalizeCopy() { }
    }

    @Test
    void buildsMinimalNetAndLooksWordsUp() throws Exception {
        NetGenericFullAccess net = newNet();
        add(net, "cat", 1);
        add(net, "bat", 1);
        add(net, "rat", 2);
        // The build engine merges a second automaton into the net.
        net.attachFSA(NetGeneric.IndexIterator.Root, new Trie().put("mat", 1).put("cart", 3).put("cat", 1));
        // "cat" arrives from both the added words and the trie, with the same value 1.
        net.endModify();

        assertEquals(1, lookup(net, "cat"));
        assertEquals(1, lookup(net, "bat"));
        assertEquals(2, lookup(net, "rat"));
        assertEquals(1, lookup(net, "mat"));
        assertEquals(3, lookup(net, "cart"));
        // Prefixes and extensions of stored words have no value of their own: "ca" stops inside
        // "cat" and "cart", and "carts" runs past "cart".
        assertEquals(-1, lookup(net, "ca"));
        assertEquals(-1, lookup(net, "dog"));
        assertEquals(-1, lookup(net, "carts"));

        // Minimal: "b" and "m" lead to one shared node ("at" with value 1), "r" does not.
        int root = net.first_base();
        int b = net.takeTransition(root, 'b' - 'a' + FIRST_LINK, -1);
        assertEquals(b, net.takeTransition(root, 'm' - 'a' + FIRST_LINK, -1));
        assertTrue(b != net.takeTransition(root, 'r' - 'a' + FIRST_LINK, -1));
        // Plain words build no loop, so the net is acyclic, unlike the net in the
        // regular-expression test below.
        assertFalse(net.isCyclic());
        // The trie holds exactly the five words, so equivalence shows the merge neither lost nor
        // added an entry.
        assertTrue(net.isEquivalent(new MergerNodeAdapter(
                new Trie().put("cat", 1).put("bat", 1).put("rat", 2).put("mat", 1).put("cart", 3), net)));

        // Removing a word keeps the others.
        add(net, "bat", -1);
        // "mat" shared its tail with "bat", yet it still reads 1 after the removal.
        net.endModify();
        assertEquals(-1, lookup(net, "bat"));
        assertEquals(1, lookup(net, "mat"));
        assertEquals(1, lookup(net, "cat"));
    }

    @Test
    void readerSeesChangesAfterTheTableShrinks() throws Exception {
        NetGenericFullAccess net = newNet();
        List<String> words = new ArrayList<String>();
        // All 26 * 26 = 676 words of the form a b a are built, with values 1 to 676.
        for (char a = 'a'; a <= 'z'; a++)
            for (char b = 'a'; b <= 'z'; b++)
                words.add("" + a + b + a);
        for (int i = 0; i < words.size(); i++)
            add(net, words.get(i), i + 1);
        net.endModify();
        // Every word but "aba" is removed; "aba" was written at list index 1, so it held the value
        // 2.
        for (String w : words)
            if (!w.equals("aba"))
                add(net, w, -1);
        // Most cells are now free, so the table is compacted and cut short.
        net.endModify();
        // The surviving word is rewritten after the shrink, so the check below must see 9, not the
        // old 2.
        add(net, "aba", 9);
        net.endModify();

        // The lookup goes through getReader, so a reader taken after the table was cut short must
        // also see the new value.
        assertEquals(9, lookup(net.getReader(), "aba"));
    }

    @Test
    void addsSequencesOfSymbolGroupsWithOptionalSteps() throws Exception {
        NetGenericFullAccess net = newNet();
        // Only the first element of each key, the letter's index, is used as a symbol.
        int[] o = key("o"), n = key("n"), e = key("e");
        // "o", then "n" or "e" (optional), then "e".
        Multiples.addMultiple(net, NetGeneric.IndexIterator.Root,
                new int[][] { { o[0] }, { n[0], e[0] }, { e[0] } }, new boolean[] { false, true, false }, VALUE, 7);
        net.endModify();

        // With the middle step taken, "one" and "oee" match; with it skipped, "oe" matches. "on"
        // lacks the required final "e", and "o" stops after the first step.
        assertEquals(7, lookup(net, "one"));
        assertEquals(7, lookup(net, "oee"));
        assertEquals(7, lookup(net, "oe"));
        assertEquals(-1, lookup(net, "on"));
        assertEquals(-1, lookup(net, "o"));
    }

    @Test
    void stagedNetKeepsWordsWhenItsAlphabetGrows() throws Exception {
        // This is the same set-up as newNet but with the staged signature; "cat" and "car" are
        // written while only 28 indexes are set.
        NetGeneric net = NetGenericFactory.create(NetGenericFactory.SIGNATURE_STAGED, FIRST_LINK, null);
        net.setPayloadManipulator(VALUE, PayloadManipulator.SimpleInteger);
        net.setMaxIndex(FIRST_LINK + 26);
        add(net, "cat", 1);
        add(net, "car", 2);
        // Symbols past the staging threshold split every link into stages; the net is rebuilt.
        net.setMaxIndex(5000);
        // The key is built by hand in the same layout as key(): two symbols far above the letters,
        // then VALUE and the trailing 0.
        int[] big = { 3000, 4999, VALUE, 0 };
        net.modifyEntry(new NetGeneric.IndexIterator.Array(big), new NetGeneric.ChangeEncapsulator.Setter(3));
        net.attachFSA(NetGeneric.IndexIterator.Root, new Trie().put("cab", 4).put("cat", 1));
        net.endModify();

        // The words written before the maximum index grew still read back, so the rebuild carried
        // them over.
        assertEquals(1, lookup(net, "cat"));
        assertEquals(2, lookup(net, "car"));
        assertEquals(4, lookup(net, "cab"));
        assertEquals(3, net.getEntry(new NetGeneric.IndexIterator.Array(big)));
        // A neighbour of the large symbol (4998 instead of 4999) must not match.
        assertEquals(-1, net.getEntry(new NetGeneric.IndexIterator.Array(new int[] { 3000, 4998, VALUE, 0 })));
        // Only the large symbol that is actually used has a link at the root.
        assertTrue(net.transitionPresent(net.first_base(), 3000));
        assertFalse(net.transitionPresent(net.first_base(), 3001));
    }

    @Test
    void regularExpressionWithLoopIsBuiltIntoTheNet() throws Exception {
        // Index 1 carries the builder's loop markers, so the value goes to index 2 and letters
        // start at 3.
        NetGenericFullAccess net = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, 3, null);
        net.setPayloadManipulator(2, PayloadManipulator.SimpleInteger);
        net.setMaxIndex(3 + 26);
        RegExBuilder rb = net.getRegExBuilder();
        // c a* t
        RegExBuilder.RegExElement expr = rb.createConcatenation(new RegExBuilder.RegExElement[] {
                rb.createTransition('c' - 'a' + 3), rb.createLoop(rb.createTransition('a' - 'a' + 3)),
                rb.createTransition('t' - 'a' + 3) });
        rb.addRegEx(expr, NetGeneric.IndexIterator.Root, 2, 9);
        net.endModify();

        // a* accepts zero or more a's, so "ct", "cat" and "caaaat" all reach 9; each key is the
        // letters, then 2, then a trailing 0.
        for (String w : new String[] { "ct", "cat", "caaaat" }) {
            int[] k = new int[w.length() + 2];
            for (int i = 0; i < w.length(); i++)
                k[i] = w.charAt(i) - 'a' + 3;
            k[w.length()] = 2;
            assertEquals(9, net.getEntry(new NetGeneric.IndexIterator.Array(k)), w);
        }
        // Stopping after "ca" yields no value, whether the value index 2 or the loop-marker index
        // 1 is asked.
        assertEquals(-1, net.getEntry(new NetGeneric.IndexIterator.Array(new int[] { 'c' - 'a' + 3, 'a' - 'a' + 3, 2, 0 })));
        assertEquals(-1, net.getEntry(new NetGeneric.IndexIterator.Array(new int[] { 'c' - 'a' + 3, 'a' - 'a' + 3, 1, 0 })));
        // The loop on 'a' leaves a cycle in the net.
        assertTrue(net.isCyclic());
    }

    @Test
    void valueInsideAnAttachedExpressionKeepsWhatFollows() throws Exception {
        NetGenericFullAccess net = newNet();
        RegExBuilder rb = net.getRegExBuilder();
        // c, the value 5, then a t: "c" has 5 and "cat" the expression's value 7.
        RegExBuilder.RegExElement expr = rb.createConcatenation(new RegExBuilder.RegExElement[] {
                rb.createTransition(key("c")[0]), rb.createIntValue(VALUE, 5),
                rb.createTransition(key("a")[0]), rb.createTransition(key("t")[0]) });
        rb.addRegExByBuildNode(expr, NetGeneric.IndexIterator.Root, VALUE, 7);
        net.endModify();

        assertEquals(5, lookup(net, "c"));
        assertEquals(7, lookup(net, "cat"));
    }

    @Test
    void savedNetLoadsWithTheSameWords() throws Exception {
        NetGenericFullAccess net = newNet();
        add(net, "on", 4);
        add(net, "one", 5);
        net.endModify();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // load is given the same first link and maximum index that newNet used.
        NetGenericFactory.save(new DataOutputStream(bytes), net);
        NetGeneric loaded = NetGenericFactory.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
                FIRST_LINK, FIRST_LINK + 26, null);

        assertEquals(4, lookup(loaded, "on"));
        assertEquals(5, lookup(loaded, "one"));
        // "o" is only a prefix of the saved words, so it stays without a value after loading.
        assertEquals(-1, lookup(loaded, "o"));
        // 5, from "one", is the larger of the two stored values.
        assertEquals(5, net.getBiggestValue());
    }

    @Test
    void saveReturnsTheNumberOfBytesWritten() throws Exception {
        NetGenericFullAccess net = newNet();
        add(net, "on", 4);
        net.endModify();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long written = NetGenericFactory.save(new DataOutputStream(bytes), net);
        // The returned count must equal what the stream received.
        assertEquals(bytes.size(), written);
    }

    @Test
    void dictionaryInsertedIntoAnExpressionKeepsTheWordsThatPassTheFilter() throws Exception {
        NetGenericDictionary dict = new NetGenericDictionary();
        for (String w : new String[] { "cat", "car" })
            dict.add(new StringCharacterIterator(w), w.length(), new LemmaGloss(w));
        CharacterMap map = NetGenericDictionary.createCharacterMap();
        // Symbols here come from the character map rather than key(); 4 is passed as the first
        // link and 2 is the value index.
        NetGenericFullAccess net = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, 4, null);
        map.attachToNet(net);
        map.addCharacters("x");
        net.setPayloadManipulator(2, PayloadManipulator.SimpleInteger);
        RegExBuilder rb = net.getRegExBuilder();
        // The inserter takes words from dict filtered by the lemma "cat"; adjustCharacterMap is
        // called on the map before the expression translates anything.
        DictInserter words = new DictInserter(rb, map, dict, new LemmaGloss("cat"));
        words.adjustCharacterMap(map);
        // "x" followed by a word of the dictionary whose lemma is "cat"
        rb.addRegEx(rb.createConcatenation(rb.createTransition(map.translate('x')), words), NetGeneric.IndexIterator.Root, 2, 9);
        net.endModify();

        // Only "xcat" passes: "xcar" carries the lemma "car", and "xca" and "x" stop before a
        // whole dictionary word.
        for (String w : new String[] { "xcat", "xcar", "xca", "x" }) {
            int[] k = new int[w.length() + 2];
            for (int i = 0; i < w.length(); i++)
                k[i] = map.translate(w.charAt(i));
            k[w.length()] = 2;
            assertEquals(w.equals("xcat") ? 9 : -1, net.getEntry(new NetGeneric.IndexIterator.Array(k)), w);
        }
    }
}
