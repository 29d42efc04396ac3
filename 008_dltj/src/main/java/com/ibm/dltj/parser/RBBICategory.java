package com.ibm.dltj.parser;

/**
 * Constants for reading the rule status from the RBBI rules
 */
public abstract class RBBICategory {

    /**
     * Holds only static members; being abstract, it cannot be instantiated, but RBBIConstants
     * still extends it. The composite values are bitwise ORs. SENTENCE_BREAK is 1|10 = 11 and
     * PARAGRAPH_BREAK is 1|12 = 13. WORD 200 ORed with 1, 2, 3, 5 and 6 gives 201, 202, 203, 205
     * and 206. IDEOGRAPHIC 300 ORed with 1, 2 and 3 gives 301, 302 and 303. OR equals addition
     * here only because the low three bits of 200 and the low two bits of 300 are zero. A larger
     * suffix would overlap set bits and give a different number.
     */
    static String getCopyright() {
        return "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";
    }
	/** The type for unknown words */
	public static final int  TOKEN_TYPE_UNKNOWN        = 0;

	/** The type for punctuation */
	public static final int  TOKEN_TYPE_PUNCTUATION    = 1;

	/** The type for mid-word punctuation (i.e. dash, single quote) */
	public static final int  TOKEN_TYPE_MID_WORD_PUNCTUATION   = 2;

	/** The type for end of clause punctuation */
	public static final int  TOKEN_TYPE_CLAUSE_END_PUNCTUATION   = 8;

	/** The type for sentence ending punctuation */
	public static final int  TOKEN_TYPE_SENTENCE_BREAK = TOKEN_TYPE_PUNCTUATION | 10;

	/** The type for paragraph breaks */
	public static final int  TOKEN_TYPE_PARAGRAPH_BREAK = TOKEN_TYPE_PUNCTUATION | 12;

	/** The type for whitespace */
	public static final int  TOKEN_TYPE_WHITESPACE     = 10;

	/** The type for word-like tokens */
	public static final int  TOKEN_TYPE_WORDLIKESEQUENCE = 100;

	/** The type for filenames */
	public static final int  TOKEN_TYPE_FILEPATH       = 101;

	/** The type for E-mail addresses */
	public static final int  TOKEN_TYPE_EMAIL          = 102;

	/** The type for "number-like" tokens */
	public static final int  TOKEN_TYPE_NUMBER         = 103;

	/** The type for URLs */
	public static final int  TOKEN_TYPE_URL            = 104;

	/** The type for Dates */
	public static final int  TOKEN_TYPE_DATE           = 105;

	/** The type for Times */
	public static final int  TOKEN_TYPE_TIME           = 106;

	/** The type for Date & Time expressions */
	public static final int  TOKEN_TYPE_DATE_AND_TIME  = 107;

	/** The type for Telephone numbers */
	public static final int  TOKEN_TYPE_TEL            = 108;

	/** The type for currency expressions */
	public static final int  TOKEN_TYPE_CURRENCY       = 109;

	/** The type for clitics */
	public static final int  TOKEN_TYPE_CLITIC         = 110;

	/** The type for repeated words */
	public static final int  TOKEN_TYPE_REPEATED_WORD   = 111;

	/** Word: intended as a generic category for word tokens */
	public static final int  TOKEN_TYPE_WORD           = 200;
	
	/** The type for lowercase words */
	public static final int  TOKEN_TYPE_LOWERCASEWORD  = TOKEN_TYPE_WORD | 1;

	/** The type for uppercase words */
	public static final int  TOKEN_TYPE_UPPERCASEWORD  = TOKEN_TYPE_WORD | 2;

	/** The type for capitalized words */
	public static final int  TOKEN_TYPE_CAPITALIZEDWORD = TOKEN_TYPE_WORD | 3;

	/** The type for acroynyms */
	public static final int  TOKEN_TYPE_ACRONYM        = TOKEN_TYPE_WORD | 5;

	/** Roman numerals */
	public static final int TOKEN_TYPE_ROMAN        = TOKEN_TYPE_WORD | 6;

	/** The type for ideographics */
	public static final int TOKEN_TYPE_IDEOGRAPHIC                 = 300;

	/** The type for Japanese hiragana */
	public static final int TOKEN_TYPE_JAPANESE_HIRAGANA           = TOKEN_TYPE_IDEOGRAPHIC | 1;

	/** The type for Han sequences */
	public static final int TOKEN_TYPE_HAN                         = TOKEN_TYPE_IDEOGRAPHIC | 2;
	
	
	/** The type for Korean */
	public static final int TOKEN_TYPE_KOREAN          = TOKEN_TYPE_IDEOGRAPHIC | 3;

    /** The type for Japanese Katakana words */
    public static final int  TOKEN_TYPE_JAPANESE_KATAKANA = 304;
    
	/** The type for Arabic */
	public static final int  TOKEN_TYPE_ARABIC         = 310;

	/** The type for Hebrew */
	public static final int  TOKEN_TYPE_HEBREW         = 311;

	/** The type for Thai */
	public static final int  TOKEN_TYPE_THAI           = 320;

	/** The type for Lao */
	public static final int  TOKEN_TYPE_LAO            = 321;

	/** The type for Devanagari */
	public static final int  TOKEN_TYPE_DEVANAGARI     = 330;

	/** The type for Chinese, Japanese or Korean numbers */
    @Deprecated
	public static final int  TOKEN_TYPE_CJKNUMBER      = 400;

	/** The type for Chinese, Japanese or Korean dates */
    @Deprecated
	public static final int  TOKEN_TYPE_CJKDATE        = 401;

    /** The type for Chinese numbers expressed in ideographs */
    public static final int  TOKEN_TYPE_ZH_IDEO_NUMBER = 420;

    /** The type for large Chinese numbers expressed in ideographs */
    public static final int  TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER = 421;

    /** The type for Chinese ideographic sequences */
    public static final int  TOKEN_TYPE_ZH_IDEO_SEQUENCE = 425;

    /** The type for Chinese fractional numbers */
    public static final int  TOKEN_TYPE_ZH_FRACTION    = 426;

    /** The type for Chinese decade numbers */
    public static final int  TOKEN_TYPE_ZH_DECADE_YEARS = 427;
    
	/** The type for Chinese, Japanese or Korean numbers */
    @Deprecated
	public static final int  TOKEN_TYPE_CJKNUMBER1     = 490;

    /** The type for LanguageWare version */
    public static final int  TOKEN_TYPE_VERSION        = 500;

    /**
     * Return a String representation of this Type
     * @param type   current token type
     * @return       String representation
     */
    public static final String toString(int type) {
        // Case labels must be distinct compile-time constants, so a new constant whose value
        // equals an existing case will not compile here. Values with no case fall to the default
        // and read as TOKEN_TYPE_UNKNOWN. Examples are the sentence break 11, the clitic 110, the
        // plain word 200 and the deprecated 490. The deprecated 400 and 401 still have cases.
        switch (type) {
        case TOKEN_TYPE_PUNCTUATION:
            return "TOKEN_TYPE_PUNCTUATION";
        case TOKEN_TYPE_MID_WORD_PUNCTUATION:
            return "TOKEN_TYPE_MID_WORD_PUNCTUATION";
        case TOKEN_TYPE_CLAUSE_END_PUNCTUATION:
            return "TOKEN_TYPE_CLAUSE_END_PUNCTUATION";
        case TOKEN_TYPE_WHITESPACE:
            return "TOKEN_TYPE_WHITESPACE";
        case TOKEN_TYPE_PARAGRAPH_BREAK:
            return "TOKEN_TYPE_PARAGRAPH_BREAK";
        case TOKEN_TYPE_WORDLIKESEQUENCE:
            return "TOKEN_TYPE_WORDLIKESEQUENCE";
        case TOKEN_TYPE_FILEPATH:
            return "TOKEN_TYPE_FILEPATH";
        case TOKEN_TYPE_EMAIL:
            return "TOKEN_TYPE_EMAIL";
        case TOKEN_TYPE_NUMBER:
            return "TOKEN_TYPE_NUMBER";
        case TOKEN_TYPE_URL:
            return "TOKEN_TYPE_URL";
        case TOKEN_TYPE_DATE:
            return "TOKEN_TYPE_DATE";
        case TOKEN_TYPE_TIME:
            return "TOKEN_TYPE_TIME";
        case TOKEN_TYPE_DATE_AND_TIME:
            return "TOKEN_TYPE_DATE_AND_TIME";
        case TOKEN_TYPE_TEL:
            return "TOKEN_TYPE_TEL";
        case TOKEN_TYPE_CURRENCY:
            return "TOKEN_TYPE_CURRENCY";
        case TOKEN_TYPE_REPEATED_WORD:
            return "TOKEN_TYPE_REPEATED_WORD";
        case TOKEN_TYPE_ROMAN:
            return "TOKEN_TYPE_ROMAN";
        case TOKEN_TYPE_LOWERCASEWORD:
            return "TOKEN_TYPE_LOWERCASEWORD";
        case TOKEN_TYPE_UPPERCASEWORD:
            return "TOKEN_TYPE_UPPERCASEWORD";
        case TOKEN_TYPE_CAPITALIZEDWORD:
            return "TOKEN_TYPE_CAPITALIZEDWORD";
        case TOKEN_TYPE_IDEOGRAPHIC:
            return "TOKEN_TYPE_IDEOGRAPHIC";
        case TOKEN_TYPE_JAPANESE_HIRAGANA:
            return "TOKEN_TYPE_JAPANESE_HIRAGANA";
        case TOKEN_TYPE_HAN:
            return "TOKEN_TYPE_HAN";
        case TOKEN_TYPE_KOREAN:
            return "TOKEN_TYPE_KOREAN";
        case TOKEN_TYPE_JAPANESE_KATAKANA:
            return "TOKEN_TYPE_JAPANESE_KATAKANA";
        case TOKEN_TYPE_ACRONYM:
            return "TOKEN_TYPE_ACRONYM";
        case TOKEN_TYPE_ARABIC:
            return "TOKEN_TYPE_ARABIC";
        case TOKEN_TYPE_HEBREW:
            return "TOKEN_TYPE_HEBREW";
        case TOKEN_TYPE_THAI:
            return "TOKEN_TYPE_THAI";
        case TOKEN_TYPE_LAO:
            return "TOKEN_TYPE_LAO";
        case TOKEN_TYPE_DEVANAGARI:
            return "TOKEN_TYPE_DEVANAGARI";
        case TOKEN_TYPE_CJKNUMBER:
            return "TOKEN_TYPE_CJNUMBER";
        case TOKEN_TYPE_CJKDATE:
            return "TOKEN_TYPE_CJDATE";
        case TOKEN_TYPE_ZH_IDEO_NUMBER:
            return "TOKEN_TYPE_ZH_IDEO_NUMBER";
        case TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER:
            return "TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER";
        case TOKEN_TYPE_ZH_IDEO_SEQUENCE:
            return "TOKEN_TYPE_ZH_IDEO_SEQUENCE";
        case TOKEN_TYPE_ZH_FRACTION:
            return "TOKEN_TYPE_ZH_FRACTION";
        case TOKEN_TYPE_ZH_DECADE_YEARS:
            return "TOKEN_TYPE_ZH_DECADE_YEARS";
        case TOKEN_TYPE_VERSION:
            return "TOKEN_TYPE_VERSION";
        case TOKEN_TYPE_UNKNOWN:
        default:
            return "TOKEN_TYPE_UNKNOWN";
        }
    }
    
    /**
     * Return a String description of this Type
     * @param type   current token type
     * @return       String description
     */
    public static final String toDescription(int type) {
        // Handles the same values as toString, and every other value returns "Unknown", including
        // 11, 110, 200 and 490. When a type is added, keep both switches in step.
        switch (type) {
        case TOKEN_TYPE_PUNCTUATION:
            return "punctuation";
        case TOKEN_TYPE_MID_WORD_PUNCTUATION:
            return "mid-word punctuation";
        case TOKEN_TYPE_CLAUSE_END_PUNCTUATION:
            return "clause-ending punctuation";
        case TOKEN_TYPE_WHITESPACE:
            return "whitespace";
        case TOKEN_TYPE_PARAGRAPH_BREAK:
            return "paragraph break";
        case TOKEN_TYPE_WORDLIKESEQUENCE:
            return "word-like token (not a word)";
        case TOKEN_TYPE_FILEPATH:
            return "filepath";
        case TOKEN_TYPE_EMAIL:
            return "e-mail";
        case TOKEN_TYPE_NUMBER:
            return "numeric expression";
        case TOKEN_TYPE_URL:
            return "URL";
        case TOKEN_TYPE_DATE:
            return "date expression";
        case TOKEN_TYPE_TIME:
            return "time expression";
        case TOKEN_TYPE_DATE_AND_TIME:
            return "date and time expression";
        case TOKEN_TYPE_TEL:
            return "telephone number";
        case TOKEN_TYPE_CURRENCY:
            return "currency expression";
        case TOKEN_TYPE_REPEATED_WORD:
            return "repeated word";
        case TOKEN_TYPE_ROMAN:
            return "Roman numeral";
        case TOKEN_TYPE_LOWERCASEWORD:
            return "lowercase word";
        case TOKEN_TYPE_UPPERCASEWORD:
            return "uppercase word";
        case TOKEN_TYPE_CAPITALIZEDWORD:
            return "capitalized word";
        case TOKEN_TYPE_IDEOGRAPHIC:
            return "ideographic";
        case TOKEN_TYPE_JAPANESE_HIRAGANA:
            return "Hiragana";
        case TOKEN_TYPE_HAN:
            return "Han";
        case TOKEN_TYPE_KOREAN:
            return "Korean";
        case TOKEN_TYPE_JAPANESE_KATAKANA:
            return "Katakana";
        case TOKEN_TYPE_ACRONYM:
            return "acronym";
        case TOKEN_TYPE_ARABIC:
            return "Arabic";
        case TOKEN_TYPE_HEBREW:
            return "Hebrew";
        case TOKEN_TYPE_THAI:
            return "Thai";
        case TOKEN_TYPE_LAO:
            return "Lao";
        case TOKEN_TYPE_DEVANAGARI:
            return "Devanagari";
        case TOKEN_TYPE_CJKNUMBER:
            return "Chinese, Japanese, or Korean numeric expression";
        case TOKEN_TYPE_CJKDATE:
            return "Chinese, Japanese, or Korean date expression";
        case TOKEN_TYPE_ZH_IDEO_NUMBER:
            return "Chinese ideographic numeric expression";
        case TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER:
            return "Chinese ideographic numeric expression (large number)";
        case TOKEN_TYPE_ZH_IDEO_SEQUENCE:
            return "Chinese ideographic sequence";
        case TOKEN_TYPE_ZH_FRACTION:
            return "Chinese fractional number";
        case TOKEN_TYPE_ZH_DECADE_YEARS:
            return "Chinese decadal year expression";
        case TOKEN_TYPE_VERSION:
            return "LanguageWare version";
        case TOKEN_TYPE_UNKNOWN:
        default:
            return "Unknown";
        }
    }
    
	/**
	 * return <code>true</code> iff the reading-class is a token
	 * that can be looked up
	 */
    public static final boolean isToken(int type) {
        // Every value at or below 10 is excluded: unknown 0, the punctuation types 1, 2 and 8, and
        // whitespace 10. The break types 11 and 13 and all word, script and special types lie
        // above the threshold. A new type numbered 10 or lower therefore never counts as a lookup
        // token.
        return type > 10; 
    }
    /**
     * return <code>true</code> iff the reading-class is a 
     * sentence break
     */
    public static final boolean isSentenceBreak(int type) {
        // This is an exact match on 11, not a bit test, so plain punctuation 1 does not match even
        // though it was ORed into the value.
        return type == TOKEN_TYPE_SENTENCE_BREAK;       
    }
    
    /**
     * return <code>true</code> iff the reading-class is a 
     * paragraph break
     */
    public static boolean isPararaphBreak(int type) {
        // This is an exact match on 13. isPunctuation counts 11 but not 13.
        return type == TOKEN_TYPE_PARAGRAPH_BREAK;  
    }

	/**
	 * return <code>true</code> iff the reading-class is a
	 * word
	 */
    public static final boolean isWord(int type) {
        // The range 200 to 203 takes word, lowercase, uppercase and capitalized words. Acronym 205
        // and Roman 206 lie outside the range and are not listed, so they return false. Korean 303
        // is the only ideographic-family value accepted; hiragana 301, Han 302 and katakana 304
        // are not.
        return ((type >= TOKEN_TYPE_WORD) 
                    && (type <= TOKEN_TYPE_CAPITALIZEDWORD)) 
                || type == TOKEN_TYPE_KOREAN || type == TOKEN_TYPE_ARABIC
                || type ==TOKEN_TYPE_HEBREW || type == TOKEN_TYPE_THAI
                || type ==TOKEN_TYPE_LAO || type == TOKEN_TYPE_DEVANAGARI;       
    }
    
    /**
     * return <code>true</code> iff the reading-class is a
     * punctuation
     */
    public static final boolean isPunctuation(int type) {
        // Accepts 1, 2, 8 and the sentence break 11, but not the paragraph break 13.
        return type == TOKEN_TYPE_PUNCTUATION
            || type == TOKEN_TYPE_MID_WORD_PUNCTUATION
            || type == TOKEN_TYPE_CLAUSE_END_PUNCTUATION
            || type == TOKEN_TYPE_SENTENCE_BREAK;       
    }
    
    /**
     * return <code>true</code> iff the reading-class is a
     * whitespace
     */
    public static final boolean isWhitespace(int type) {
        // Only 10. The same value is the isToken threshold, so whitespace is never treated as a
        // lookup token.
        return type == TOKEN_TYPE_WHITESPACE;     
    }
    
    /**
     * return <code>true</code> iff the reading-class is a
     * word-like sequence
     */
    public static final boolean isWordLike(int type) {
        // Accepts the same word range and script types as isWord, plus the word-like sequence 100
        // and Roman 206. Every type isWord accepts is accepted here too, and acronym 205 is
        // accepted by neither.
        return ((type >= TOKEN_TYPE_WORD) 
                    && (type <= TOKEN_TYPE_CAPITALIZEDWORD)) 
                || type == TOKEN_TYPE_WORDLIKESEQUENCE 
                || type == TOKEN_TYPE_ROMAN
                || type == TOKEN_TYPE_KOREAN
                || type == TOKEN_TYPE_ARABIC
                || type == TOKEN_TYPE_HEBREW
                || type == TOKEN_TYPE_THAI
                || type == TOKEN_TYPE_LAO
                || type == TOKEN_TYPE_DEVANAGARI;        
    }
   }
