/*
 * Tags Chinese and Japanese tokens with strings. The span-based method picks a numeric category
 * from the token's script or letter-case class and turns it into text with RBBICategory.toString.
 * The dictionary-based method returns the token identifier as decimal text.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.token.TokenType;

class TokenInterpreterCJ implements TokenInterpreter<String> {
    /**
     * Constructor for the {@code TokenInterpreterCJ} class.
     */
    public TokenInterpreterCJ() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public String toTag(CharSequence in, int start, int end) {
        TokenType t0 = TokenType.valueOf(in, start, end);

        final int ctag;
        // A token can match more than one of these classes, so the order of the checks decides its
        // category. The script classes are tested first, then the cased alphabetic classes, then
        // the general alphabetic, numeric and punctuation classes.
        if (t0.isSubType(TokenType.Han)) {
            ctag =  302;
        } else if (t0.isSubType(TokenType.Hiragana)) {
            ctag =  301;
        } else if (t0.isSubType(TokenType.Katakana)) {
            ctag =  304;
        } else if (t0.isSubType(TokenType.Hangul)) {
            ctag =  303;
        } else if (t0.isSubType(TokenType.UppercaseAlphabetic)) {
            ctag =  202;
        } else if (t0.isSubType(TokenType.TitlecaseAlphabetic)) {
            ctag =  203;
        } else if (t0.isSubType(TokenType.LowercaseAlphabetic)) {
            ctag =  201;
        } else if (t0.isSubType(TokenType.Alphabetic)) {
            ctag =  100;
        } else if (t0.isSubType(TokenType.Numeric)) {
            ctag =  103;
        } else if (t0.isSubType(TokenType.Punctuation)) {
            ctag =  1;
        } else {
            // A token that matches none of the listed classes gets category 0.
            ctag =  0;
        }
        return RBBICategory.toString(ctag);
    }

    /**
     * {@inheritDoc}
     */
    public String toTag(CharSequence in, int start, int end, int type, int ident, int[] flags, int n, boolean dict) {
        // Ignores type, flags, n and dict and returns the identifier itself; for example, ident 42
        // yields "42".
        return String.valueOf(ident);
    }

    static String getCopyright() {
        return TokenInterpreter.COPYRIGHT;
    }
}
