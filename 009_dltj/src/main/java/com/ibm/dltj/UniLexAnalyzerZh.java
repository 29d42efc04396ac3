/*
 * Fills a weighted trellis for Chinese text and emits the edges it returns. The constructor
 * installs a WeightTrellis whose extractor weights each edge by a frequency found in its first
 * MidGloss and whose filter accepts every edge. doProcessTrellis walks the edge list from
 * trellis.process(). Break-iterator edges become punctuation, a normalized alternative group, a
 * hyphen decomposition or an unknown word. Dictionary edges become parsed glosses or, when
 * decomposition is hinted and the span exceeds two characters, a group pairing the whole word with
 * pieces read back from the same trellis.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.LangNameGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.RegExpGloss;
import com.ibm.dltj.gloss.ZhCposGloss;
import com.ibm.dltj.gloss.ZhDecompGloss;
import com.ibm.dltj.gloss.ZhFreqGloss;
import com.ibm.dltj.gloss.ZhLemmaGloss;
import com.ibm.dltj.gloss.ZhMorphGloss;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.trellis.EdgeListElement;
import com.ibm.dltj.trellis.GlossFilter;
import com.ibm.dltj.trellis.WeightBuffer;
import com.ibm.dltj.trellis.WeightExtractor;
import com.ibm.dltj.trellis.WeightTrellis;

import java.text.CharacterIterator;

/**
 * UniLexAnalyzerZh is a Chinese analyzer based on a weighted trellis.
 */
final class UniLexAnalyzerZh
extends UniLexAnalyzerTrellis {

    /**
     * unknown frequency weight
     */
    private static final int UNKNOWN_FREQUENCY = 70000;

    /**
     * normalization flag
     */
    private static final boolean NORMALIZATION_FLAG = true;

    /**
     * Chinese number logic
     */
    private final HanNormalizer normalizer =
        new HanNormalizer(new HanNumeralCharacterClassifierZh());

    /**
     * Normalized Date/Time prefix
     */
    private static final String NORMALIZED_DATE_PREFIX = "date!";

    /**
     * Collection holding an empty MidGloss
     */
    private final GlossCollection m_emptyGlossColl;


    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2008.\n\n";
    }


    public UniLexAnalyzerZh(String stemName)
    throws DLTException {
        this(stemName, stemName);
    }


    public UniLexAnalyzerZh(String stemName, String posName)
    throws DLTException {
        super(stemName, posName);
        // The filter accepts every object, so no edge is dropped by filtering.
        trellis = new WeightTrellis(new WeightExtractorImpl(),
            // TrellisFilter for Chinese any Gloss is OK!
            new GlossFilter() {
                public boolean accept(Object o) {
                    return true;
                }
            }
        );
        // Sets bit value 1 of decompFlags on top of whatever the superclass set.
        decompFlags = decompFlags | 1;
        // m_emptyGlossColl is built once here and reused for every decomposition piece with no
        // edge in the trellis; its single MidGloss combines a part-of-speech gloss, a lemma gloss
        // and a language-name gloss for stemName.
        Gloss[] glossArray = new Gloss[3];
        glossArray[0] = new ZhCposGloss(new byte[]{0}); // UNKNOWN
        glossArray[1] = new ZhLemmaGloss(""); // EMPTY
        glossArray[2] = new LangNameGloss(stemName);
        m_emptyGlossColl = new GlossCollection(
            new GlossListElement(new MidGloss(glossArray), null));
    }


    // **********************************************************************
    // Method: <CODE>rawLookup</CODE>
    // **********************************************************************

    protected int rawLookup(CharacterIterator ci,
    MultiNet fsa, MatchBuffer mb) {
        // Matches are appended to mb by the FSA's whitespace-ignoring traversal; its return value
        // is the count that dictLookup tests against zero.
        return fsa.whitespaceIgnoringTraverse(ci, mb);
    }


    // **********************************************************************
    // Method: <CODE>doProcessTrellis</CODE>
    // **********************************************************************

    protected void doProcessTrellis() throws DLTException {
        // An empty trellis emits nothing and is left as it is.
        if (trellis.isEmpty()) return;

        // process() returns a linked list of edges, which is emitted in list order.
        EdgeListElement currEdge = trellis.process();
        for (;currEdge != null; currEdge = currEdge.getNext()) {
            int startPos = currEdge.getStartIndex();
            int endPos = currEdge.getEndIndex();
            // skip empty edges
            if (startPos == endPos) {
                continue;
            }
            Object g = currEdge.getGloss();
            if (g instanceof RegExpGloss) {
                int clx = ((RegExpGloss)g).getExpCls();

                // save character iterator position
                // because the methods computing the normalized form of
                // some of the regular expressions
                // manipulate the character iterator...
                int currPos = characterIterator.getIndex();
                characterIterator.setIndex(startPos);
                // Process regular expression token...
                if (RBBICategory.isPunctuation(clx)) {
                    // For punctuation classes the token carries the edge's first character, read
                    // after the iterator was moved to startPos.
                    insertPunctuation(startPos, endPos,
                        65535,
                        characterIterator.current());
                }
                else if (hasNormalizationFlag()) {
                    String normalized = null;
                    // Classes 105 and 401 get the date! prefix with normalizer modes 2 and 3;
                    // classes 106, 109, 420, 421 and 425 to 427 use mode 1 with no prefix; every
                    // other class leaves normalized null.
                    switch (clx) {
                        case 105:
                            normalized = NORMALIZED_DATE_PREFIX + normalizer.normalize(characterIterator,
                                startPos, endPos, 2);
                            break;
                        case 106:
                        case 109:
                        case 420:
                        case 421:
                        case 425:
                        case 426:
                        case 427:
                            normalized = normalizer.normalize(characterIterator, startPos, endPos, 1);
                            break;
                        case 401:
                            normalized = NORMALIZED_DATE_PREFIX + normalizer.normalize(characterIterator,
                                startPos, endPos, 3);
                            break;
                    }
                    if (normalized != null) {
                        // A normalized form gives a two-path group: one path holds the
                        // unknown-word token for the span, the other a LemmaGloss with the
                        // normalized string, so eCnt is 2 at closeDecompGroup.
                        int eCnt = 0;
                        startDecompGroup(startPos, endPos);
                        fork();

                        insertUnknownWord(startPos, endPos, clx);
                        ++eCnt;
                        // next output path of a parallel group
                        addToFork();

                        Gloss[] g1 = new Gloss[1];
                        g1[0] = new LemmaGloss(normalized);
                        MidGloss mg = new MidGloss(g1);

                        insertDecompElement(startPos, endPos,
                            new GlossCollection(new GlossListElement(mg, null)));
                        ++eCnt;

                        closeDecompGroup(eCnt);
                    }
                    else {
                        // Without a normalized form, hyphen words are split into a group of their
                        // parts unless bit value 2 of hints turns this off; other tokens become
                        // unknown words of class clx.
                        if (!hasDecompHyphenOffFlag() && isHyphenWord(startPos, endPos,
                            clx)) {
                            m_pLPS.startGroup(startPos, endPos, 4);
                            decomposeHyphenWord(startPos, endPos, clx);
                            m_pLPS.closeGroup(1);
                        }
                        else {
                            insertUnknownWord(startPos, endPos, clx);
                        }
                    }
                }
                else {
                    if (!hasDecompHyphenOffFlag() && isHyphenWord(startPos, endPos,
                        clx)) {
                        m_pLPS.startGroup(startPos, endPos, 4);
                        decomposeHyphenWord(startPos, endPos, clx);
                        m_pLPS.closeGroup(1);
                    }
                    else {
                        insertUnknownWord(startPos, endPos, clx);
                    }
                }
                // restore character iterator...
                characterIterator.setIndex(currPos);
            }
            else {
                // A dictionary edge may carry a bare Gloss; gFactory wraps it into a
                // GlossCollection so the casts below hold.
                if (g instanceof Gloss) {
                    g = gFactory.getInstance(g);
                }
                // With the decomposition bit set, spans longer than two characters go through
                // decomposeWord; all other dictionary edges are inserted whole.
                if (hasDecompositionFlag() && isCompoundWord(startPos, endPos, g)) {
                    decomposeWord(startPos, endPos, g);
                }
                else {
                    insertParsedGloss(startPos, endPos, (GlossCollection)g);
                }
            }
        }
        // Clearing makes the next trellis run in doProcessText start a fresh trellis, because init
        // is only called on an empty one.
        trellis.clear();
    }


    /**
     * Compute next character iterator position
     */
    protected int stepForward(int pos, int next, int type) {
        // Jumps to the break iterator's next boundary when it lies beyond pos, otherwise moves one
        // character: pos 5 with next 8 gives 8, while next 5 or BreakIterator's negative end value
        // gives 6.
        return (pos < next)? next:++pos;
    }


    private boolean hasNormalizationFlag() {
        return NORMALIZATION_FLAG;
    }


    private boolean hasDecompositionFlag() {
        // Bit value 1 of hints turns compound decomposition on.
        return (hints & 1) != 0;
    }


    private boolean isCompoundWord(int startPos, int endPos, Object g) {
        // Only span length decides: a span from 10 to 13 counts as compound, one from 10 to 12
        // does not; g is not consulted.
        return (endPos - startPos) > 2;
    }


    private void decomposeWord(int startPos, int endPos, Object g) {
        // Without a MidGloss holding a ZhDecompGloss, the word is inserted whole. Otherwise a
        // two-path group is built, the first path with the whole word and the second with its
        // pieces. The entries of gg.value serve as counts of non-whitespace characters from
        // startPos: a positive value[0] ends a leading piece, each pair (value[i], value[i+1])
        // bounds a piece, and a trailing piece runs from the last count to endPos. For a
        // 4-character word without spaces and value {1, 3}, the pieces are 0..1, 1..3 and 3..4
        // from startPos.
        MidGloss mg = (MidGloss)((GlossCollection)g).getGloss(MidGloss.class);
        if (mg == null) {
            insertParsedGloss(startPos, endPos, (GlossCollection)g);
            return;
        }
        ZhDecompGloss gg = (ZhDecompGloss)mg.getGloss(ZhDecompGloss.class);
        if (gg == null) {
            insertParsedGloss(startPos, endPos, (GlossCollection)g);
            return;
        }
        int eCnt = 0;
        startDecompGroup(startPos, endPos);
        fork();

        insertDecompElement(startPos, endPos, (GlossCollection)g);
        ++eCnt;

        // next output path of a parallel group
        addToFork();

        // when trellis processing parallel dedomposition,
        //
        //   1. insert the decomposition parsed gloss
        //
        //   2. get the decomposition glosses from the trellis
        //      to practically support parallel output...
        //      Note that it may happen that some of the decomposed glosses
        //      may be unknown words!!!
        int prevPos = startPos;
        int currPos = startPos;
        if (0 < gg.value[0]) {
            currPos = startPos;
            prevPos = currPos;
            currPos = getBackwardIndex(startPos, endPos, gg.value[0]);
            // Each piece takes its gloss from the edge the trellis already holds for that exact
            // span: none gives m_emptyGlossColl, a lone RegExpGloss gives an unknown word of that
            // class, and otherwise the first GlossCollection is used.
            Object[] a = trellis.getElement(prevPos, currPos);
            if (a.length == 0) {
                insertDecompElement(prevPos, currPos, m_emptyGlossColl);
            }
            else if (a.length == 1 && a[0] instanceof RegExpGloss) {
                insertUnknownWord(prevPos, currPos, ((RegExpGloss)a[0]).getExpCls());
            }
            else {
                insertDecompElement(prevPos, currPos, getFirstGlossCollection(a));
            }
        }
        for (int i = 0; i < gg.value.length; i += 2) {
            prevPos = getForwardIndex(startPos, endPos, gg.value[i]);
            currPos = getBackwardIndex(startPos, endPos, gg.value[i+1]);
            Object[] a = trellis.getElement(prevPos, currPos);
            if (a.length == 0) {
                insertDecompElement(prevPos, currPos, m_emptyGlossColl);
            }
            else if(a.length == 1 && a[0] instanceof RegExpGloss) {
                insertUnknownWord(prevPos, currPos, ((RegExpGloss)a[0]).getExpCls());
            }
            else {
                insertDecompElement(prevPos, currPos, getFirstGlossCollection(a));
            }
        }
        if (currPos < endPos) {
            prevPos = getForwardIndex(startPos, endPos, gg.value[gg.value.length-1]);
            currPos = endPos;
            Object[] a = trellis.getElement(prevPos, currPos);
            if (a.length == 0) {
                insertDecompElement(prevPos, currPos, m_emptyGlossColl);
            }
            else if (a.length == 1 && a[0] instanceof RegExpGloss) {
                insertUnknownWord(prevPos, currPos, ((RegExpGloss)a[0]).getExpCls());
            }
            else {
                insertDecompElement(prevPos, currPos, getFirstGlossCollection(a));
            }
        }
        // eCnt counts the two paths, not the pieces, so closeDecompGroup receives 2.
        ++eCnt;

        closeDecompGroup(eCnt);
    }


    /**
     * Returns the index of the (len+1)-th non-whitespace character from startPos, or endPos when
     * there are fewer. In "ab c" from 0 to 4 with len 2, the count first exceeds 2 at 'c', so 3 is
     * returned. The iterator index is restored.
     */
    private int getForwardIndex(int startPos, int endPos, int len) {
        int origPos = characterIterator.getIndex();
        int whiteCount = 0;
        characterIterator.setIndex(startPos);
        while (characterIterator.getIndex() < endPos) {
            if (!Character.isWhitespace(characterIterator.current())) {
                ++whiteCount;
                if (whiteCount > len) {
                    break;
                }
            }
            characterIterator.next();
        }
        int rslt = characterIterator.getIndex();
        characterIterator.setIndex(origPos);
        return rslt;
    }


    /**
     * Returns one past the len-th non-whitespace character from startPos: in "ab c" from 0 with
     * len 2, the count reaches 2 at index 1, giving 2. A len of 0 or less stops at the first
     * non-whitespace character, and if fewer than len are found the loop reaches endPos and
     * endPos+1 is returned.
     */
    private int getBackwardIndex(int startPos, int endPos, int len) {
        int origPos = characterIterator.getIndex();
        int whiteCount = 0;
        characterIterator.setIndex(startPos);
        while(characterIterator.getIndex() < endPos) {
            if (!Character.isWhitespace(characterIterator.current())) {
                ++whiteCount;
                if (whiteCount >= len) {
                    break;
                }
            }
            characterIterator.next();
        }
        int rslt = characterIterator.getIndex()+1;
        characterIterator.setIndex(origPos);
        return rslt;
    }



    /**
     * Weights an edge by the frequency from a ZhFreqGloss or, failing that, a ZhMorphGloss inside
     * the MidGloss that heads the collection; edges with neither, including RegExpGloss edges, get
     * UNKNOWN_FREQUENCY.
     */
    private static final class WeightExtractorImpl implements WeightExtractor {

        WeightExtractorImpl() {
        }

        public void open() {}

        public void extract(int start, int end, Object element, WeightBuffer buffer) {
            int w = UNKNOWN_FREQUENCY;
            if (element instanceof GlossCollection) {
                Gloss gl = ((GlossCollection)element).getFirst().gloss;
                if (gl instanceof MidGloss) {
                    MidGloss mg = (MidGloss)gl;
                    ZhFreqGloss fg;
                    if ((fg = (ZhFreqGloss)mg.getGloss(ZhFreqGloss.class)) != null) {
                        w = fg.getFreq();
                    }
                    else {
                        ZhMorphGloss mfg;
                        if ((mfg = (ZhMorphGloss)mg.getGloss(ZhMorphGloss.class)) != null) {
                            w = mfg.getFreq();
                        }
                    }
                }
            }
            buffer.add(start, end, element, element, w);
        }

        public void close() {}
    }
}
