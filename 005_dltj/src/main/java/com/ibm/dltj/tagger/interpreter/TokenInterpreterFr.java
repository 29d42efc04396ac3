/*
 * French variant of the simplified interpreter. It overrides the dictionary-based mapping so that
 * codes 0 and 3 can become proper nouns, either through a feature flag or through capitalization.
 * The span-based tagging and cFactory are inherited.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.tagger.feature.Tag;

class TokenInterpreterFr extends TokenInterpreterSimplified {
    /**
     * Constructor for the {@code TokenInterpreterFr} class.
     */
    public TokenInterpreterFr() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Tag toTag(CharSequence in, int start, int end, int type, int ident, int[] flags, int n, boolean dict) {
        switch (type) {
            case 0:
            case 3:
                // Only the first n entries of flags are scanned, so n must not exceed
                // flags.length. Any entry equal to 524288 makes the token NNP at once, before
                // capitalization is checked.
                for (int ix = 0; ix < n; ix += 1) {
                    if (flags[ix] == 524288) {
                        return SimplifiedTag.NNP;
                    }
                }
                if (Character.isUpperCase(in.charAt(start))) {
                    if (dict) {
                        // The compound puts the common noun first and the proper noun second. For
                        // example, "Paris" with no marking flag and dict set gives NN plus NNP.
                        return cFactory.create(SimplifiedTag.NN, SimplifiedTag.NNP);
                    }
                    return SimplifiedTag.NNP;
                }
                return SimplifiedTag.NN;

            case 1:
                return SimplifiedTag.PRP;

            case 2:
                return SimplifiedTag.VB;

            case 4:
                return SimplifiedTag.JJ;

            case 5:
                return SimplifiedTag.RB;

            case 6:
                return SimplifiedTag.IN;

            case 7:
                return SimplifiedTag.UH;

            case 8:
                return SimplifiedTag.CC;

            case 9:
                return SimplifiedTag.DT;

            case 10:
                return SimplifiedTag.QT;
        }
        // Negative codes and codes above 10 fall through the switch to UKW.
        return SimplifiedTag.UKW;
    }

    static String getCopyright() {
        return TokenInterpreter.COPYRIGHT;
    }
}
