/*
 * Integer codes for every token and tree-node kind that NTFstParser can place on a node, with a
 * notice string. Names and values match NTFstChainerTokenTypes one for one from 1 to 114, which
 * lets the chainer read the parser's tree by the same numbers. NTFstTokenTypes covers only 1 to
 * 72.
 */
package com.ibm.talent.jfst.symbol;

public interface NTFstParseTokenTypes
{

    /**
     * This is the same notice text, padded with two newlines before and after, as the other
     * classes of this package carry.
     */
    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Software Co. 2006, 2013." + "\n\n";
    /**
     * End of input keeps the ANTLR value 1 and null-tree lookahead keeps 3. No constant uses 2,
     * and grammar kinds begin at 4 with LITERAL_true.
     */
    public static final int EOF = 1;
    public static final int NULL_TREE_LOOKAHEAD = 3;
    public static final int LITERAL_true = 4;
    public static final int LITERAL_false = 5;
    public static final int LITERAL_null = 6;
    public static final int EMPTY = 7;
    public static final int DOWN = 8;
    public static final int UP = 9;
    public static final int ASTERISK = 10;
    public static final int PLUS = 11;
    public static final int COMMA = 12;
    public static final int MINUS = 13;
    public static final int FSLASH = 14;
    public static final int SEMICOLON = 15;
    public static final int BRA = 16;
    public static final int KET = 17;
    public static final int TEST = 18;
    public static final int L_PAREN = 19;
    public static final int R_PAREN = 20;
    public static final int QMARK = 21;
    public static final int LOWLINE = 22;
    public static final int LETTER = 23;
    public static final int DIGIT = 24;
    public static final int LATIN = 25;
    public static final int ESC = 26;
    public static final int CRLF = 27;
    public static final int EXT_LATIN = 28;
    public static final int ANNOTYPE = 29;
    public static final int FULL_FEATNAME = 30;
    public static final int FEATNAME = 31;
    public static final int PSEUDO_FEATURE = 32;
    public static final int VARIABLE = 33;
    public static final int VAL_NUMBER = 34;
    public static final int VAL_NEG_NUMBER = 35;
    public static final int CLAZZ_NAME = 36;
    public static final int CLAZZ_LITERAL = 37;
    public static final int CLAZZ_ARG = 38;
    public static final int JAVA_CLASS_FEATURE = 39;
    public static final int ESCAPED_CHAR = 40;
    public static final int VAL_QSTRING = 41;
    public static final int ESCAPED_COLON = 42;
    public static final int ESCAPED_PCT = 43;
    public static final int ESCAPED_OTHER = 44;
    public static final int COLON_TO_QUOTE = 45;
    public static final int VAL_REGEX = 46;
    public static final int ORTHO_TEST = 47;
    public static final int SELFTFS = 48;
    public static final int SELFALT = 49;
    /**
     * OP_EQUALS through OP_DELEGATE fill 50 to 68 without a gap. A value moved here but not in
     * NTFstChainerTokenTypes makes the chainer see a different kind on the same node.
     */
    public static final int OP_EQUALS = 50;
    public static final int OP_MATCHES = 51;
    public static final int OP_LEQUAL = 52;
    public static final int OP_GEQUAL = 53;
    public static final int OP_LESS = 54;
    public static final int OP_GREATER = 55;
    public static final int OP_NEGATE = 56;
    public static final int OP_ASSIGN = 57;
    public static final int OP_ASSIGN_DELAYED = 58;
    public static final int OP_INCR = 59;
    public static final int OP_DECR = 60;
    public static final int OP_SELF_INCR = 61;
    public static final int OP_SELF_DECR = 62;
    /**
     * OP_DESCEND is 63 and DESCEND is 95. OP_COPY 67 and COPY 100 or ORTHO_TEST 47 and ORTH 86 are
     * paired the same way, so near-identical names do not share a code.
     */
    public static final int OP_DESCEND = 63;
    public static final int OP_ASCEND = 64;
    public static final int OP_DONTMOVE = 65;
    public static final int OP_DELETE = 66;
    public static final int OP_COPY = 67;
    public static final int OP_DELEGATE = 68;
    public static final int WS = 69;
    public static final int COMMENT = 70;
    public static final int UNCODE_LETTER = 71;
    public static final int UNCODE_DIGIT = 72;
    /**
     * From 73 on, the codes are absent from NTFstTokenTypes, whose last constant is 72.
     */
    public static final int SYMBOL = 73;
    public static final int MATCH = 74;
    public static final int FSTYPE = 75;
    public static final int TYPE = 76;
    public static final int MFEATS = 77;
    public static final int FNAME = 78;
    public static final int PFNAME = 79;
    public static final int VAR = 80;
    public static final int EXPR = 81;
    public static final int NUMBER = 82;
    public static final int NEG_NUMBER = 83;
    public static final int STRING = 84;
    public static final int REGEXP = 85;
    public static final int ORTH = 86;
    public static final int BOOL = 87;
    /**
     * TRUE and FALSE (88 and 89) are separate kinds from the keyword codes LITERAL_true and
     * LITERAL_false (4 and 5).
     */
    public static final int TRUE = 88;
    public static final int FALSE = 89;
    public static final int SELF_TFS = 90;
    public static final int SELF_ALT = 91;
    public static final int SELF_STR = 92;
    public static final int NULL = 93;
    public static final int JAVA_CLASS = 94;
    public static final int DESCEND = 95;
    public static final int ASCEND = 96;
    public static final int DONT_MOVE = 97;
    public static final int DELEGATE = 98;
    public static final int DELETE = 99;
    public static final int COPY = 100;
    public static final int TRANSDUCE = 101;
    public static final int SUPERTYPE = 102;
    public static final int TYPE_OPEN = 103;
    public static final int TYPE_CLOSE = 104;
    public static final int TYPE_UPDATE = 105;
    public static final int TYPE_DELETE = 106;
    public static final int TYPE_PROMOTE = 107;
    public static final int TFEATS = 108;
    /**
     * These four operators and OP_FIND are numbered 109 to 113, past the 50 to 68 operator block.
     */
    public static final int OP_SET_TRUE = 109;
    public static final int OP_SET_FALSE = 110;
    public static final int OP_TEST_TRUE = 111;
    public static final int OP_TEST_FALSE = 112;
    public static final int OP_FIND = 113;
    /**
     * ARRAY at 114 closes the list, so a kind added later needs 115 or more in both the parse and
     * chainer sets.
     */
    public static final int ARRAY = 114;
}
