/*
 * Runs the Session analyzers for languages written without spaces over in-memory dictionaries, and
 * records the stream callbacks as strings. It also checks the numeral normalisation of
 * HanNormalizer and a hand-built non-deterministic Finnish net. Both analyse overloads end in the
 * same ParsingStream, which adds the lemma after a slash when it differs from the token text and
 * gathers group parts in a shared builder. The Finnish test assembles its nodes with the path and
 * gloss helpers and puts the net directly into the dictionary's fsa field.
 */
package com.ibm.dltj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.fst.NDNet;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.fst.NodeBSearch;
import com.ibm.dltj.fst.NodeFork;
import com.ibm.dltj.fst.NodeGloss;
import com.ibm.dltj.fst.NodePtrGloss;
import com.ibm.dltj.fst.WritableNode;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.HanNormalizer;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The analyzers of languages written without spaces, on the shipped break rules (data/dltb_default.dic). */
class SegmentingAnalyzerTest {

    /** Writes each token as text (text/lemma where they differ), an unknown one as ?text, a group as [part part]. */
    static List<String> analyse(String locale, String text, String... words) throws DLTException {
        // Each word's morph gloss wraps a lemma equal to the word itself, so these tokens print
        // without a slash.
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(GlossTypes.TYPE_MORPH, locale);
        d.registerType(GlossTypes.TYPE_LEMMA, locale);
        for (String w : words) {
            d.addWord(w, d.addMorphGloss(new Gloss[] {new LemmaGloss(w)}));
        }
        return analyse(locale, text, d);
    }

    static List<String> analyse(String locale, String text, Dictionary d) throws DLTException {
        Session session = new Session(locale);
        session.open(new Dictionary[] {d}, 0);
        List<String> out = new ArrayList<String>();
        StringBuilder group = new StringBuilder();
        session.processText(new StringCharacterIterator(text), new ParsingStream() {
            // Inside an open group, parts are joined by spaces; otherwise each token becomes its
            // own entry.
            private void add(String s) { if (group.length() > 0) group.append(' ').append(s); else out.add(s); }
            public void createStd(int p, int b, int e, GlossCollection gc) {
                String t = text.substring(b, e);
                String lemma = "";
                for (Gloss g : gc) {
                    // When several MidGlosses carry a lemma generator, the last one wins.
                    if (g instanceof MidGloss && ((MidGloss) g).getLemmaGloss() != null) {
                        try {
                            // The lemma is generated from the token's begin and end within a fresh
                            // iterator over the whole text. A DLTException is rethrown unchecked
                            // because this createStd declares no checked exception.
                            lemma = ((MidGloss) g).getLemmaGloss().getLemma(new StringCharacterIterator(text), b, e);
                        } catch (DLTException x) {
                            throw new IllegalStateException(x);
                        }
                    }
                }
                // An empty lemma, or one equal to the text, prints the text alone.
                add(lemma.isEmpty() || lemma.equals(t) ? t : t + "/" + lemma);
            }
            public void createUnknown(int p, int b, int e, int type) { add("?" + text.substring(b, e)); }
            public void createPunctuation(int p, int b, int e, int type) { add(text.substring(b, e)); }
            public int startGroup(int b, int e, int type) { group.append('['); return 0; }
            // Drops the space after the bracket and empties the builder for the next group.
            public void closeGroup(int g) { out.add(group.append(']').toString().replace("[ ", "[")); group.setLength(0); }
            public void close() {}
            public void createBreakpoint(int b, int e, int type) {}
            public void reset(UniLexAnalyzer analyzer) {}
            public void fork() {}
            public void addToFork() {}
            public void mergeRoutes(int p) {}
        });
        return out;
    }

    @Test
    void chineseIsSegmentedIntoDictionaryWords() throws Exception {
        // "I love Peking University."
        assertEquals(List.of("我", "?爱", "北京", "大学", "。"),
                analyse("zh", "我爱北京大学。", "我", "北京", "大学"));
    }

    @Test
    void thaiIsSegmentedIntoTheLongestDictionaryWords() throws Exception {
        // "I love cats drying in the wind": the longest word wins, taak lom, not taa klom
        assertEquals(List.of("ฉัน", "รัก", "แมว", "ตาก", "ลม"),
                analyse("th", "ฉันรักแมวตากลม", "ฉัน", "รัก", "แมว", "ตา", "ตาก", "ลม"));
    }

    @Test
    void japaneseNumeralsAreNormalizedToDecimals() {
        // "1.05" and "0 yen", in Han numerals
        HanNormalizer ja = HanNormalizer.createNormalizerJa();
        // The end argument is exclusive, so 4 covers all four characters.
        assertEquals("1.05", ja.normalize(new StringCharacterIterator("一・〇五"), 0, 4, HanNormalizer.NUMBER));
        assertEquals("0円", ja.normalize(new StringCharacterIterator("〇円"), 0, 2, HanNormalizer.NUMBER));
    }

    @Test
    void commasAndPointsWithNoNumberBeforeThemAreKept() {
        // "Coca-Cola, please": no numeral, so the text comes out as it went in
        String text = "コカ・コーラ, ください";
        // The whole string, from 0 to its length, is normalised.
        assertEquals(text, HanNormalizer.createNormalizerJa().normalize(new StringCharacterIterator(text), 0, text.length(), HanNormalizer.NUMBER));
    }

    /** A state reading the characters of s from the state from, then the node to. */
    private static void path(Node from, String s, Node to) throws DLTException {
        WritableNode n = (WritableNode) from;
        // Stops before the last character. Existing transitions are reused, so stems that share a
        // prefix also share states.
        for (int i = 0; i < s.length() - 1; i++) {
            Node next = n.next(s.charAt(i));
            if (next == null) {
                // A missing transition gets a fresh NodeBSearch, and the walk continues from it.
                n.addChar(s.charAt(i), 0, next = new NodeBSearch());
            }
            n = (WritableNode) next;
        }
        // s must not be empty, or charAt(-1) throws. The last character links straight to the
        // given node.
        n.addChar(s.charAt(s.length() - 1), 0, to);
    }

    @Test
    void finnishCompoundsAreSplitByTheMorphology() throws Exception {
        // Finnish morphology, a non-deterministic net: a stem (lemma, noun) goes on to a compound
        // boundary (BOFA 4) and the next stem, or to an ending closing the word (BOFA 1)
        NodeBSearch start = new NodeBSearch();
        // Branch 0 of this fork closes the word, and branch 1 goes on to the endings, such as ssa.
        NodeFork end = new NodeFork();
        end.set_trans(0, gloss(new NodeGloss(), new FeatureSetGloss(1, 1, 0, 0, 0)));
        NodeBSearch ending = new NodeBSearch();
        end.set_trans(1, ending);
        path(ending, "ssa", gloss(new NodeGloss(), new FeatureSetGloss(1, 1, 0, 0, 0)));
        NodePtrGloss boundary = gloss(new NodePtrGloss(), new FeatureSetGloss(1, 4, 0, 0, 0));
        // Linking back to start lets another stem follow any stem, which makes kirjastotalossa one
        // two-stem group.
        boundary.set_trans(0, start);
        for (String stem : new String[] {"kirjasto", "talo"}) {
            NodeFork next = new NodeFork();
            next.set_trans(0, boundary);
            next.set_trans(1, end);
            // Each stem ends in its own gloss node p, whose fork offers either the boundary or the
            // end of the word.
            NodePtrGloss p = gloss(new NodePtrGloss(), new CutPasteGloss("", ""), new FeatureSetGloss(1, 0, 0, 0, 0));
            p.set_trans(0, next);
            path(start, stem, p);
        }
        NDNet net = new NDNet();
        net.setFirstNode(start);
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        // Assigning the net to fsa puts the hand-built net in place of the one that addWord would
        // grow.
        d.fsa = net;
        // "in the library building", "house", "in a house"
        assertEquals(List.of("[kirjasto talossa/talo]", "talo", "talossa/talo", "?talokirja", "."),
                analyse("fi", "kirjastotalossa talo talossa talokirja.", d));
    }

    private static <N extends Node> N gloss(N node, Gloss... glosses) throws DLTException {
        ((WritableNode) node).setGloss(new GlossCollection(new MidGloss(glosses)));
        return node;
    }
}
