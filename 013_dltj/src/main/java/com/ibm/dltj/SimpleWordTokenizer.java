/*
 * Splits text into word tokens by applying break rules from a break-iterator dictionary, chosen by
 * locale when the tokenizer is built, and keeps only tokens of class 452. Each tokenize call reads
 * the iterator from its current index up to its end index and records each kept token's start and
 * end offsets. The typed variant also keeps the class gloss found for the token.
 */
package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.TokenClassGloss;

import java.text.CharacterIterator;
import java.util.ArrayList;

public class SimpleWordTokenizer {

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2010.\n\n";
    }

    private final Dictionary rbbiDict;
    /**
     * Scratch buffer for rule matches, reused by every tokenize call on this instance.
     */
    private final MatchBuffer break_matches = new MatchBuffer();

    public SimpleWordTokenizer() throws DLTException {
        rbbiDict = BreakIteratorManager.constructBreakIterator(null);
    }

    public SimpleWordTokenizer(String locale) throws DLTException {
        rbbiDict = BreakIteratorManager.constructBreakIterator(locale);
    }

    public ArrayList<Token> tokenize(CharacterIterator ci)
            throws DLTException {
        ArrayList<Token> res = new ArrayList<Token>();
        // Each evaluateBreakRules call must move the index forward past one token, or this loop
        // would not end; scanning starts at the current index, not the begin index.
        while (ci.getIndex() < ci.getEndIndex()) {
            int tokenBegin = ci.getIndex();
            TokenClassGloss tc = UniMorphoSyntax.evaluateBreakRules(ci, break_matches, rbbiDict);
            // only tokens of class 452 are returned
            if (tc.is(452)) {
                // The end is the index just past the token, so a four-character token starting at
                // 3 is stored as (3, 7).
                res.add(new Token(tokenBegin, ci.getIndex()));
            }
        }
        return res;
    }

    public ArrayList<TokenWithType> tokenizeWithType(CharacterIterator ci)
            throws DLTException {
        ArrayList<TokenWithType> res = new ArrayList<TokenWithType>();
        while (ci.getIndex() < ci.getEndIndex()) {
            int tokenBegin = ci.getIndex();
            TokenClassGloss tc = UniMorphoSyntax.evaluateBreakRules(ci, break_matches, rbbiDict);
            if (tc.is(452)) {
                res.add(new TokenWithType(tokenBegin, ci.getIndex(), tc));
            }
        }
        return res;
    }

    /**
     * Holds the immutable start and end offsets of one token.
     */
    public static class Token {

        private final int begin;
        private final int end;

        public Token(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }

        public int getBegin() {
            return begin;
        }

        public int getEnd() {
            return end;
        }
    }

    public static class TokenWithType extends Token {

        private final TokenClassGloss typeGloss;

        public TokenClassGloss getTypeGloss() {
            return typeGloss;
        }

        public TokenWithType(int begin, int end, TokenClassGloss typeGloss) {
            // Keeps the gloss that the break rules returned for this token, so callers can ask for
            // its other classes.
            super(begin, end);
            this.typeGloss = typeGloss;
        }
    }
}
