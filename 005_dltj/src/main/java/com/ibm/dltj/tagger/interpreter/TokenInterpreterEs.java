/*
 * Spanish variant of the simplified interpreter. It inherits the span-based tagging and the
 * compound tag factory cFactory. It overrides only the dictionary-based mapping, so that
 * capitalized nouns become proper nouns.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.tagger.feature.Tag;

class TokenInterpreterEs extends TokenInterpreterSimplified {
    /**
     * Constructor for the {@code TokenInterpreterEs} class.
     */
    public TokenInterpreterEs() {
        super();
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Capitalized nouns are tagged as proper nouns, or as a compound of proper and common
     *  noun when {@code dict} is set.</p>
     */
    @Override
    public Tag toTag(CharSequence in, int start, int end, int type, int ident, int[] flags, int n, boolean dict) {
        switch (type) {
        case 0:
        case 3:
            // Only the first character of the token is checked, so start must be a valid index
            // into in.
            if (Character.isUpperCase(in.charAt(start))) {
                if (dict) {
                    // With dict set, a compound of proper noun then common noun is returned. For
                    // example, "Madrid" gives NNP plus NN with dict, and NNP alone without it.
                    return cFactory.create(SimplifiedTag.NNP, SimplifiedTag.NN);
                } else {
                    return SimplifiedTag.NNP;
                }
            }
            return SimplifiedTag.NN;
        // Codes 1 to 10 map to the same fixed tags as in the base class. Negative codes and codes
        // above 10 give UKW.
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
        default:
            return SimplifiedTag.UKW;
        }
    }

    static String getCopyright() {
        return TokenInterpreter.COPYRIGHT;
    }
}
