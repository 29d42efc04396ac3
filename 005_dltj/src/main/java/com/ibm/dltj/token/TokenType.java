/*
 * Defines token categories arranged as a tree by numeric code, each with a UIMA type name, and
 * classifies a character range into one of them. A static table indexed by code maps codes back to
 * constants, with Token as the fallback. A nested finite-state classifier, loaded from a bundled
 * resource when first used, walks the characters and yields the code that valueOf looks up.
 */
package com.ibm.dltj.token;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public enum TokenType {

    /**
     * Each entry gives its own code, its parent's code and a type name. Token is the root, since
     * its parent code equals its own.
     */
    Token(0, 0, "com.ibm.langware.uimatypes.TokenAnnotation")
    , WordLikeToken(10, 0, "com.ibm.langware.uimatypes.WordLikeToken")
    , Alphabetic(20, 10, "com.ibm.langware.uimatypes.Alphabetic")
    , LowercaseAlphabetic(32, 20, "com.ibm.langware.uimatypes.LowercaseAlphabetic")
    , UppercaseAlphabetic(31, 20, "com.ibm.langware.uimatypes.UppercaseAlphabetic")
    , TitlecaseAlphabetic(30, 20, "com.ibm.langware.uimatypes.TitlecaseAlphabetic")
    , Arabic(37, 20, "com.ibm.langware.uimatypes.Arabic")
    , Hebrew(38, 20, "com.ibm.langware.uimatypes.Hebrew")
    , Syllabic(21, 10, "com.ibm.langware.uimatypes.Syllabic")
    , Hiragana(33, 21, "com.ibm.langware.uimatypes.Hiragana")
    , Katakana(34, 21, "com.ibm.langware.uimatypes.Katakana")
    , Hangul(35, 21, "com.ibm.langware.uimatypes.Hangul")
    , Ideographic(22, 10, "com.ibm.langware.uimatypes.Ideographic")
    , Han(36, 22, "com.ibm.langware.uimatypes.Han")
    , Numeric(23, 10, "com.ibm.langware.uimatypes.Numeric")
    , ChineseNumeral(42, 23, "com.ibm.langware.uimatypes.ChineseNumeral")
    
    , Punctuation(11, 0, "com.ibm.langware.uimatypes.Punctuation")
    , ClauseEndingPunctuation(24, 11, "com.ibm.langware.uimatypes.ClauseEndingPunctuation")
    ;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Software Ltd. 2003, 2010.\n\n";
    }

    /** The regular expression code associated with this token type. */
    private final int regexCode;

    /** The regular expression code of the parent of this token type. */
    private final int parentRegexCode;

    /** The corresponding UIMA token type name. */
    private final String tokenTypeName;

    /**
     * Special constructor to initialize the enumeration's members.
     *
     * @param regexCode
     *            this token's regular expression code
     * @param parentRegexCode
     *            the parent token's regular expression code
     * @param tokenTypeName
     *            the corresponding UIMA token type name
     */
    TokenType(final int regexCode, final int parentRegexCode, final String tokenTypeName) {
        this.regexCode = regexCode;
        this.parentRegexCode = parentRegexCode;
        this.tokenTypeName = tokenTypeName;
    }

    public int getRegexCode() {
        return regexCode;
    }

    public int getParentRegexCode() {
        return parentRegexCode;
    }

    public String getTokenTypeName() {
        return tokenTypeName;
    }

    /**
     * Climbs parent codes through index until it meets supertype or reaches a root whose parent
     * code equals its own. Hiragana (33) goes to Syllabic (21) and then WordLikeToken (10), so
     * isSubType(WordLikeToken) is true. Against Punctuation it climbs to Token and returns false.
     * A type counts as its own subtype.
     */
    public boolean isSubType(final TokenType supertype) {
        TokenType child = this;
        while (child != supertype)
            if (child.regexCode == child.parentRegexCode)
                return false;
            else
                child = index[child.parentRegexCode];
        return true;
    }

    public static TokenType valueOf(final char[] ch, final int start, final int end) {
        return valueOf(TokenSubTypeExtractor.getCode(ch, start, end));
    }

    public static TokenType valueOf(final CharSequence cs, final int start, final int end) {
        return valueOf(TokenSubTypeExtractor.getCode(cs, start, end));
    }

    /**
     * Codes outside the table, and unused codes inside it such as 5, map to Token.
     */
    public static TokenType valueOf(final int tokenCode) {
        return (tokenCode >= 0) && (tokenCode < index.length) ? index[tokenCode] : index[0];
    }

    private static final TokenType[] index;
    static {
        // Sizes the table one past the largest code, so 42 gives 43 slots. Each slot is first
        // filled with Token so that gaps resolve to it.
        int size = 0;
        for (final TokenType t : values()) {
            size = Math.max(size, t.getRegexCode());
        }
        index = new TokenType[++size];
        Arrays.fill(index, TokenType.Token);
        for (final TokenType t : values()) {
            index[t.getRegexCode()] = t;
        }
    }

    private static final class TokenSubTypeExtractor {

        private static final char[] FSA;

        private static final byte[] char_map;

        private static final int FIRST_NODE = 1;

        /**
         * One map entry for each of the 65536 char values.
         */
        private static final int CHAR_SIZE = 1 << Character.SIZE;

        static {
            DataInputStream src = null;
            try {
                try {
                    src = new DataInputStream(TokenSubTypeExtractor.class.
                            getResourceAsStream("classifier.rule.dat"));
                    // The resource holds a version, a CHAR_SIZE-byte char map, a chunk size, the
                    // FSA length and then the FSA chars. The asserts run only when assertions are
                    // enabled.
                    final int version = src.readInt();
                    assert version == 8;
                    char_map = new byte[CHAR_SIZE];
                    src.readFully(char_map);
                    final int chunkSize = src.readInt();
                    assert chunkSize == Character.SIZE;
                    FSA = new char[src.readInt()];
                    for (int i = 0; i < FSA.length; i++) {
                        FSA[i] = src.readChar();
                    }
                } finally {
                    if (null != src) {
                        src.close();
                    }
                }
            } catch (final IOException e) {
                // A read failure aborts initialization of this class, so every character-range
                // valueOf call then fails.
                throw new Error("TokenSubTypeExtractor static initialization", e);
            }
        }

        /**
         * The next state sits at the current state's offset plus the class char_map gives the
         * character.
         */
        private static int takeStep(final int state, final char ch) {
            return FSA[state + char_map[(int) ch]];
        }

        /**
         * Runs the automaton from FIRST_NODE over ch[start, end) and returns the FSA entry just
         * before the final state as the token code. An empty range returns FSA[0].
         */
        static int getCode(final char[] ch, final int start, final int end) {
            int state = FIRST_NODE;
            for (int charPtr = start; charPtr < end; charPtr++) {
                state = takeStep(state, ch[charPtr]);
            }
            return FSA[state - 1];
        }

        /**
         * Same walk as the array version, reading characters through charAt.
         */
        static int getCode(final CharSequence cs, final int start, final int end) {
            int state = FIRST_NODE;
            for (int charPtr = start; charPtr < end; charPtr++) {
                state = takeStep(state, cs.charAt(charPtr));
            }
            return FSA[state - 1];
        }
    }

}
