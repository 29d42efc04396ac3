package com.ibm.dltj.icu.rule.parser;

/**
 * This class represents a single character from the source document of the rules the parser
 * is configured for, along with some additional metadata characterizing the character.  Specifically,
 * it keeps track of whether the character represents an ordinary character from the rules or whether
 * it was something that got escaped.<br>
 * Some example of escaped characters might include a single quote (''') escaping a single quoted literal,
 * or a backslash ('\') preceeding an arbitrary character, to avoid the semantic impact of that character.
 */
public class RuleChar {
    
    /**
     * Either a Unicode code point or EOF (-1).
     */
    private final int _char;
    private final boolean _escaped;
    
    public static final int EOF = -1;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n";
    }

    /**
     * The escaped flag marks a char taken literally, not by its meaning in the rule language.
     */
    RuleChar(int c, boolean escaped) {
        _char = c;
        _escaped = escaped;
    }

    /**
     * @return Was this character "escaped" from the rules (used as part of its literal, rather than
     * its meaning in the language of the rules)?
     */
    public boolean isEscaped() {
        return _escaped;
    }

    /**
     * @return Has the final input end been reached?
     */
    public boolean isEOF() {
        return _char == EOF;
    }

    /**
     * @return the character as a 32-bit code point, or {@link #EOF}.
     */
    public int getChar32() {
        return _char;
    }

    /**
     * @return the character as a string; only valid for BMP characters.
     * @throws IllegalArgumentException if the character is above the BMP or EOF.
     */
    public String getCharString() {
        // A supplementary code point does not fit in one char, so it is refused rather than cut
        // short by the cast. EOF is checked separately because -1 is not greater than 0xFFFF.
        if (_char > 0xFFFF || _char == EOF) {
            throw new IllegalArgumentException();
        }
        return String.valueOf((char)_char); 
    }
}
