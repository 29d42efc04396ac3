package com.ibm.dltj.icu.rule.parser;

import com.ibm.icu.text.UnicodeSet;

/**
 * This class acts as a splitter for {@link RuleChar#getChar32()}.  State machine states
 * can match a char by 1) equality on char, 2) membership in a set, or 3) membership
 * in a character class.
 */
public class RuleCharClass {

    /* These are the sets in character classes understood by the state machine reader
     * Values 0x00 - 0x7f are ascii chars.  Class values start just above the ascii range.
     * 
     * normal characters:              < MAX_ASCII_CLASS
     * MIN/MAX are bounds on enum constants only.
     * Up to the point where the special values below start, MIN_CHAR <= value <= MAX_CHAR.
     */
    private static final int MAX_ASCII_CLASS     = 0x7f;
    /**
     * Classes from MIN_CHAR_CLASS to MAX_CHAR_CLASS, inclusive, are backed by sets. EOF, ESCAPE_P,
     * ESCAPED and ANY (0xFC to 0xFF) lie above that range, so isClassCharSet is false for them.
     */
    private static final int MIN_CHAR_CLASS      = 0x80;
    private static final int CLASS_DIGIT_CHAR    = 0x80;
    private static final int CLASS_WHITESPACE    = 0x81;
    
    private static final int CLASS_RULE_CHAR     = 0x82;
    private static final int CLASS_NAME_START    = 0x83;
    private static final int CLASS_NAME          = 0x84;
    private static final int MAX_CHAR_CLASS      = 0xf0;
    
    private static final int CLASS_EOF             = 0xfC;
    /*     unquoted property p or P:   matches is p or P                */
    private static final int CLASS_ESCAPE_P        = 0xFD;
    private static final int CLASS_ESCAPED         = 0xFE; //  Single quoted char      
    private static final int CLASS_ANY             = 0xFF; //  Any character
    
    private final int _charClass;

    public static final RuleCharClass DIGIT_CHAR = new RuleCharClass(CLASS_DIGIT_CHAR);
    public static final RuleCharClass WHITESPACE = new RuleCharClass(CLASS_WHITESPACE);
    public static final RuleCharClass RULE_CHAR = new RuleCharClass(CLASS_RULE_CHAR);
    public static final RuleCharClass NAME_START = new RuleCharClass(CLASS_NAME_START);
    public static final RuleCharClass NAME = new RuleCharClass(CLASS_NAME);
    
    public static final RuleCharClass EOF = new RuleCharClass(CLASS_EOF);
    public static final RuleCharClass ESCAPE_P = new RuleCharClass(CLASS_ESCAPE_P);
    public static final RuleCharClass ESCAPED = new RuleCharClass(CLASS_ESCAPED);
    public static final RuleCharClass ANY = new RuleCharClass(CLASS_ANY);

    /**
     * ICU rule parser character classes
     */
    private static final UnicodeSet SET_RULE_CHAR = new UnicodeSet("[^[\\p{Z}\\u0020-\\u007f]-[\\p{L}]-[\\p{N}]]");
    private static final UnicodeSet SET_NAME_START_CHAR = new UnicodeSet("[_\\p{L}]");
    private static final UnicodeSet SET_NAME_CHAR = new UnicodeSet("[_\\p{L}\\p{N}]");
    private static final UnicodeSet SET_DIGIT_CHAR = new UnicodeSet("[0-9]");
    private static final UnicodeSet SET_WHITESPACE;

    static {
        // 9 to 13 covers tab, line feed, vertical tab, form feed and carriage return.
        SET_WHITESPACE = new UnicodeSet(9, 13);      // Control whitespace, plus
        SET_WHITESPACE.add(0x20);                    //   a few other specific chars.
        SET_WHITESPACE.add(0x85);

        // Adds the left-to-right and right-to-left marks, then the line and paragraph separators.
        SET_WHITESPACE.add(0x200E, 0x200F);
        SET_WHITESPACE.add(0x2028, 0x2029);
    }
    
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n";
    }
    
    /**
     * Callers use the public constants. The value decides which of the match kinds applies.
     */
    RuleCharClass(int charClass) {
        _charClass = charClass;
    }
    
    /**
     * @return the set of characters in this character class, or null if the class
     * is not backed by a set.
     */
    public UnicodeSet getSet() {
        // Returns the shared static sets themselves. UnicodeSet is mutable, so a change by a
        // caller affects every match.
        switch(_charClass) {
        case CLASS_DIGIT_CHAR:
            return SET_DIGIT_CHAR;
        case CLASS_WHITESPACE:
            return SET_WHITESPACE;
        case CLASS_RULE_CHAR:
            return SET_RULE_CHAR;
        case CLASS_NAME_START:
            return SET_NAME_START_CHAR;
        case CLASS_NAME:
            return SET_NAME_CHAR;
        
        // EOF, ESCAPE_P, ESCAPED and ANY have no set.
            
        default:
            return null;
        }
    }
    
    boolean isClassEOF() {
        return _charClass == CLASS_EOF;
    }

    boolean isClassEscapeP() {
        return _charClass == CLASS_ESCAPE_P;
    }

    boolean isClassEscaped() {
        return _charClass == CLASS_ESCAPED;
    }

    boolean isClassAny() {
        return _charClass == CLASS_ANY;
    }

    /* Both bounds, MIN_CHAR_CLASS and MAX_CHAR_CLASS, are inclusive. */
    boolean isClassCharSet() {
        return _charClass >= MIN_CHAR_CLASS && _charClass <= MAX_CHAR_CLASS;
        
    }
 
    boolean isCharMatch(int c) {
        // Any class value of 0x7F or higher never matches a char by equality.
        if (_charClass >= MAX_ASCII_CLASS) {
            return false;
        }
        return _charClass == c;
    }
}
