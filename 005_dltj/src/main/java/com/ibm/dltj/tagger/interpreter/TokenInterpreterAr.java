/*
 * Maps tokens to ArabicTag values in two ways. The first uses the character class of the text
 * between start and end, found through TokenType. The second uses a numeric word-class code that
 * the caller supplies.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.ArabicTag;
import com.ibm.dltj.token.TokenType;

class TokenInterpreterAr implements TokenInterpreter<ArabicTag> {
    /**
     * Constructor for the {@code TokenInterpreterAr} class.
     */
    public TokenInterpreterAr() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public ArabicTag toTag(CharSequence in, int start, int end) {
        // The token's class comes only from the characters in the half-open span start to end. The
        // checks run in order, and the first class that matches decides the tag.
        TokenType t0 = TokenType.valueOf(in, start, end);

        if (t0.isSubType(TokenType.Alphabetic)) {
            return ArabicTag.NN;

        } else if (t0.isSubType(TokenType.Numeric)) {
            return ArabicTag.CD;

        } else if (t0.isSubType(TokenType.Punctuation)) {
            return ArabicTag.SYM;

        } else if (t0.isSubType(TokenType.WordLikeToken)) {
            return ArabicTag.NN;

        }
        // Any token that is neither numeric nor punctuation falls back to NN, including word-like
        // and unclassified tokens.
        return ArabicTag.NN;
    }

    /**
     * {@inheritDoc}
     */
    public ArabicTag toTag(CharSequence in, int start, int end, int type, int ident, int[] flags, int n, boolean dict) {
        // Only type is read; ident, flags, n and dict are ignored. Codes 1 to 10 each map to one
        // fixed tag, for example 4 gives JJ. Code 0 and any code outside 0 to 10 give UKW.
        switch (type) {
            case 0:
                return ArabicTag.UKW;

            case 1:
                return ArabicTag.PR;

            case 2:
                return ArabicTag.VB;

            case 3:
                return ArabicTag.NN;

            case 4:
                return ArabicTag.JJ;

            case 5:
                return ArabicTag.RB;

            case 6:
                return ArabicTag.IN;

            case 7:
                return ArabicTag.UH;

            case 8:
                return ArabicTag.CC;

            case 9:
                return ArabicTag.DT;

            case 10:
                return ArabicTag.QT;

        }
        return ArabicTag.UKW;
    }

    static String getCopyright() {
        return TokenInterpreter.COPYRIGHT;
    }
}
