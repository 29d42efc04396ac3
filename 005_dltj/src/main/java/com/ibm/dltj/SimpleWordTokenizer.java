/*
 * Splits a character stream into word tokens using break rules from a break-iterator dictionary,
 * starting at the iterator's current index. Each evaluateBreakRules call consumes one segment and
 * returns its class gloss. Segments of class 452 become tokens with begin and end offsets, and all
 * other segments are skipped. tokenizeWithType runs the same loop but also keeps each token's
 * gloss.
 */
package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.util.ArrayList;

public class SimpleWordTokenizer {

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
    }

    private final Dictionary rbbiDict;
    /**
     * One scratch buffer per instance, reused by every evaluateBreakRules call from both tokenize
     * methods.
     */
    private final MatchBuffer break_matches = new MatchBuffer();

    public SimpleWordTokenizer() throws DLTException {
        this.rbbiDict = BreakIteratorManager.constructBreakIterator(null);
    }

    public SimpleWordTokenizer(String lang) throws DLTException {

        // lang is parsed as a ULocale name, e.g. "en_US".
        this.rbbiDict = BreakIteratorManager.constructBreakIterator(new ULocale(lang));
    }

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
        private final TokenClassGloss typeGloss ;
        public TokenClassGloss getTypeGloss() {
            return typeGloss;
        }
        public TokenWithType(int begin, int end, TokenClassGloss typeGloss) {
            super(begin, end);
            this.typeGloss = typeGloss;
        }
    }

    public ArrayList<Token> tokenize(CharacterIterator input) throws DLTException {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // The loop ends only because evaluateBreakRules moves the input index forward. It starts
        // at the current index, not getBeginIndex, so a partly read iterator is tokenized only
        // from there. An empty range gives an empty list.
        while (input.getIndex() < input.getEndIndex()) {
            int beginToken = input.getIndex();
            TokenClassGloss breakType = UniMorphoSyntax.evaluateBreakRules(input, break_matches, rbbiDict);
            // only segments of class 452 are kept as tokens
            if (breakType.is(452)) {
                // The end offset is exclusive: it is the index just after the segment.
                Token t = new Token(beginToken, input.getIndex());
                tokens.add(t);
            }
        }
        return tokens;
    }

    public ArrayList<TokenWithType> tokenizeWithType(CharacterIterator input) throws DLTException {
        ArrayList<TokenWithType> tokens = new ArrayList<TokenWithType>();
        while (input.getIndex() < input.getEndIndex()) {
            int beginToken = input.getIndex();
            TokenClassGloss breakType = UniMorphoSyntax.evaluateBreakRules(input, break_matches, rbbiDict);
            if (breakType.is(452)) {
                TokenWithType t = new TokenWithType(beginToken, input.getIndex(), breakType);
                tokens.add(t);
            }
        }
        return tokens;
    }

}
