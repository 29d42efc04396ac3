package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;

/**
 * The FragmentDecomposer class looks up the dictionary parts of a wordbreak
 * segment and reports them to a FragmentConsumer.
 */
public class FragmentDecomposer {
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2013.\n\n";
    }

    Dictionary dictionaries[];

    FragmentConsumer consumer;

    MatchBuffer mb = new MatchBuffer();

    /**
     * A value of 0 disables skipping, and every start position in the segment is then tried.
     */
    int skipAfter = 0;

    public FragmentDecomposer() {
    }

    public FragmentDecomposer(int skipAfter) {
        this.skipAfter = skipAfter;
    }

    /**
     * open a decomposer object, supplying a set of dictionaries for lookup
     *
     * @param dicts
     *            Dictionary resources
     * @param djob
     *            receiver of the found fragments
     */
    public void open(Dictionary[] dicts, FragmentConsumer djob) {
        dictionaries = dicts;
        consumer = djob;
    }

    /**
     * close a decomposer object
     */
    public void close() {
        dictionaries = null;
        consumer = null;
    }

    /**
     * Analyze a section of text for potential components
     *
     * @param ci
     *            The text to analyze.
     * @param wbIndex
     *            The wordbreak segment's offset into the string.
     * @param wbEnd
     *            The index of the character past the end of the wordbreak
     *            segment.
     */
    public void extractDictionaryParts(CharacterIterator ci, int wbIndex, int wbEnd) {
        int save = ci.getIndex();

        int i = wbIndex;
        while (i < wbEnd) {
            ci.setIndex(i);
            mb.clear();
            // Only the first dictionary is searched. index[0] is the exclusive end of the longest
            // match starting at i.
            dictionaries[0].lookupLongest(ci, mb);
            if (mb.getNumMatches() > 0) {
                int j, cats;
                GlossCollection gloss;
                int index[];

                gloss = mb.gloss[0];
                index = mb.index;

                for (Gloss gloss2 : gloss) {

                    if (gloss2 instanceof MidGloss) {
                        FeatureSetGloss featureGloss = ((MidGloss) gloss2).getFeatureGloss();
                        if (featureGloss != null) {
                            j = featureGloss.getBOFA();

                            cats = 0;
                            // The section flags are 1 for a whole word, 2 for the start, 4 for the
                            // middle and 8 for the end. A fragment is reported only when the
                            // gloss's BOFA flags contain that bit.
                            if (i != wbIndex && index[0] != wbEnd) {
                                cats |= 4; /* middle section */
                            } else {
                                if (i == wbIndex && index[0] != wbEnd) {
                                    cats |= 2; /* begin section of word */
                                } else {
                                    if (i != wbIndex && index[0] == wbEnd) {
                                        cats |= 8; /* end section of word */
                                    } else if (i == wbIndex && index[0] == wbEnd) {
                                        cats |= 1; /* whole word match */
                                    }
                                }
                            }

                            if (0 != (j & cats)) {
                                // The whole collection is reported once, for the first MidGloss
                                // whose flags qualify.
                                consumer.createFragment(i, index[0], gloss, cats);
                                break;
                            }
                        }
                    }
                }
                if (skipAfter > 0 && skipAfter <= index[0] - i) {
                    // Minus one offsets the ++i below. For example, with i = 3, index[0] = 8 and
                    // skipAfter = 4, the match length 5 reaches 4, so scanning resumes at 8.
                    i = index[0] - 1;
                }
            }
            ++i;
        }
        // The caller's iterator position is restored after scanning.
        ci.setIndex(save);
    }
}
