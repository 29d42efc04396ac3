/*
 * Integer codes for token kinds, with the same names and values as NTFstParseTokenTypes and
 * NTFstChainerTokenTypes from 1 through 72 and none of their codes from 73 up. Because the three
 * sets share numbers, a token typed with one reads the same through the others, as long as each
 * shared value is kept equal.
 */
package com.ibm.talent.jfst.symbol;

public interface NTFstTokenTypes
{

    /**
     * The notice string is framed by two newlines on each side, like the copies in the sibling
     * interfaces.
     */
    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Software Co. 2006, 2013." + "\n\n";
    /**
     * Value 1 is the ANTLR end-of-input code and 3 is its null-tree lookahead code. 2 stays free,
     * and grammar codes begin at 4.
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
     * OP_EQUALS to OP_DELEGATE hold 50 to 68 in one run, the same numbers as in the other two
     * sets.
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
    public static final int OP_DESCEND = 63;
    public static final int OP_ASCEND = 64;
    public static final int OP_DONTMOVE = 65;
    public static final int OP_DELETE = 66;
    public static final int OP_COPY = 67;
    public static final int OP_DELEGATE = 68;
    public static final int WS = 69;
    public static final int COMMENT = 70;
    public static final int UNCODE_LETTER = 71;
    /**
     * UNCODE_DIGIT at 72 is the last code here. Kinds such as SYMBOL 73 or ARRAY 114 have no
     * constant in this interface, so code that needs them reads one of the other two sets.
     */
    public static final int UNCODE_DIGIT = 72;
}
