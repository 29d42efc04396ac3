package com.ibm.dltj.parser;

/**
 * 
 * RBBICategory declares the Break Iterator Tokens that "UniLEx" will return.
 * 
 */
public abstract class RBBICategory
	{
	
	/**
	 * Generic copyright statement
	 * 
	 */
	static String getCopyright() {
		// Package-private static, so only code in this package can call it. A subclass static of
		// the same signature hides it rather than overriding it.
		return "\n\n" +
			"(C) Copyright Example Vendor 2003, 2012.\n\n";
	}
	
	// RBBI tokens
    //
    // 00-09 Punctuation/Whitespace
    public static final int TOKEN_TYPE_UNKNOWN = 0;
    public static final int TOKEN_TYPE_PUNCTUATION = 1;
    public static final int TOKEN_TYPE_MID_WORD_PUNCTUATION = 2;
    public static final int TOKEN_TYPE_CLAUSE_END_PUNCTUATION = 8;
    public static final int TOKEN_TYPE_SENTENCE_BREAK = 11;
    public static final int TOKEN_TYPE_PARAGRAPH_BREAK = 13;
    /**
     * Whitespace (10) and the two breaks (11, 13) lie above the 00-09 band. isToken's "> 10" test
     * relies on whitespace being exactly 10.
     */
    public static final int TOKEN_TYPE_WHITESPACE = 10;
    // 100-199 Non word tokens
    public static final int TOKEN_TYPE_WORDLIKESEQUENCE = 100;
    public static final int TOKEN_TYPE_FILEPATH = 101;
    public static final int TOKEN_TYPE_EMAIL = 102;
    public static final int TOKEN_TYPE_NUMBER = 103;
    public static final int TOKEN_TYPE_URL = 104;
    public static final int TOKEN_TYPE_DATE = 105;
    public static final int TOKEN_TYPE_TIME = 106;
    public static final int TOKEN_TYPE_DATE_AND_TIME = 107;
    public static final int TOKEN_TYPE_TEL = 108;
    public static final int TOKEN_TYPE_CURRENCY = 109;
    public static final int TOKEN_TYPE_CLITIC = 110;
    public static final int TOKEN_TYPE_REPEATED_WORD = 111;
    // 200-299 Generic Word
    public static final int TOKEN_TYPE_WORD = 200;
    public static final int TOKEN_TYPE_LOWERCASEWORD = 201;
    public static final int TOKEN_TYPE_UPPERCASEWORD = 202;
    public static final int TOKEN_TYPE_CAPITALIZEDWORD = 203;
    public static final int TOKEN_TYPE_ACRONYM = 205;
    public static final int TOKEN_TYPE_ROMAN = 206;
    // 300-399 Script-specific words
    public static final int TOKEN_TYPE_IDEOGRAPHIC = 300;
    public static final int TOKEN_TYPE_JAPANESE_HIRAGANA = 301;
    public static final int TOKEN_TYPE_HAN = 302;
    public static final int TOKEN_TYPE_KOREAN = 303;
    public static final int TOKEN_TYPE_JAPANESE_KATAKANA = 304;
    public static final int TOKEN_TYPE_ARABIC = 310;
    public static final int TOKEN_TYPE_HEBREW = 311;
    public static final int TOKEN_TYPE_THAI = 320;
    public static final int TOKEN_TYPE_LAO = 321;
    public static final int TOKEN_TYPE_DEVANAGARI = 330;
    // 400-499 Number through classifiers etc
    @Deprecated
    public static final int TOKEN_TYPE_CJKNUMBER = 400;
    @Deprecated
    public static final int TOKEN_TYPE_CJKDATE = 401;
    /**
     * The 420-427 values have names in both print methods, unlike 490.
     */
    public static final int TOKEN_TYPE_ZH_IDEO_NUMBER = 420;
    public static final int TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER = 421;
	public static final int TOKEN_TYPE_ZH_IDEO_SEQUENCE = 425;
	public static final int TOKEN_TYPE_ZH_FRACTION = 426;
	public static final int TOKEN_TYPE_ZH_DECADE_YEARS = 427;
	/**
	 * Unlike 400 and 401, this deprecated value has no case in toString or toDescription, so it
	 * prints as unknown.
	 */
	@Deprecated
    public static final int TOKEN_TYPE_CJKNUMBER1 = 490;
    // 5xx Versioning
    public static final int TOKEN_TYPE_VERSION = 500;
    
	
    /**
     * Method to check the RBBI token type i.e. if it is any known token (non punctuation, non whitespace)
     * @param i RBBI token type
     * @return Known token type?
     */
    public final static boolean isToken(int i) 
    {
      // True for every value above 10: all of 100 and up, plus the sentence break (11) and
      // paragraph break (13). Whitespace (10) and punctuation (0-8) give false.
      return (i > 10)?true:false;
    }
    
    /**
     * Method to check the RBBI token type i.e. if it is a sentence break
     * @param RBBITokenType RBBI token type
     * @return is sentence break?
     */
    public final static boolean isSentenceBreak(int RBBITokenType) 
    {
    	return (RBBITokenType == TOKEN_TYPE_SENTENCE_BREAK);
    }

    
    /**
     * Method to check the RBBI token type i.e. if it is a paragraph break
     * @param RBBITokenType RBBI token type
     * @return is paragraph break?
     */
    public static boolean isPararaphBreak(int RBBITokenType) {
		return (RBBITokenType == TOKEN_TYPE_PARAGRAPH_BREAK);
	}
    
    /**
     * Method to check the RBBI token type i.e. if it is a word
     * @param i RBBI token type
     * @return is word?
     */
    public final static boolean isWord(int i) 
    {
      // Range 200-203 plus 303, 310, 311, 320, 321 and 330. Acronym (205), Roman (206) and 300-302
      // and 304 are not words here. For example, isWord(206) is false while isWordLike(206) is
      // true.
      return new Boolean (((i>=TOKEN_TYPE_WORD) && (i<=TOKEN_TYPE_CAPITALIZEDWORD)) || (i==TOKEN_TYPE_KOREAN) || (i==TOKEN_TYPE_ARABIC) || (i==TOKEN_TYPE_HEBREW) || (i==TOKEN_TYPE_THAI) || (i==TOKEN_TYPE_LAO) || (i==TOKEN_TYPE_DEVANAGARI) ).booleanValue();
    }

    /**
     * Method to check the RBBI token type i.e. if it is a punctuation
     * @param RBBITokenType RBBI token type
     * @return is punctuation?
     */
    public final static boolean isPunctuation(int RBBITokenType) 
    {
		// The sentence break (11) counts as punctuation but the paragraph break (13) does not. So
		// 11 is punctuation here and also a token in isToken.
		return ( (RBBITokenType == TOKEN_TYPE_PUNCTUATION)  // basic punctuation
				|| (RBBITokenType == TOKEN_TYPE_MID_WORD_PUNCTUATION) // mid-word punctuation
				|| (RBBITokenType == TOKEN_TYPE_CLAUSE_END_PUNCTUATION) // clause-end punctuation
				|| (RBBITokenType == TOKEN_TYPE_SENTENCE_BREAK)); // sentence break 
    }
    
    /**
     * Method to check the RBBI token type i.e. if it is white space
     * @param RBBITokenType RBBI token type
     * @return is white space?
     */
    public final static boolean isWhitespace(int RBBITokenType) 
    {
		return (RBBITokenType == TOKEN_TYPE_WHITESPACE);
    }
    
    /**
     * Method to check the RBBI token type i.e. if it is a word-like type
     * @param i RBBI token type
     * @return is wordlike?
     */
    public final static boolean isWordLike(int i) 
    {
      // Exactly the isWord set plus 100 and 206. Keep the two lists aligned when adding script
      // types.
      return new Boolean (
      		((i>=TOKEN_TYPE_WORD) && (i<=TOKEN_TYPE_CAPITALIZEDWORD)) // TOKEN_TYPE_WORD, TOKEN_TYPE_LOWERCASEWORD, TOKEN_TYPE_UPPERCASEWORD, TOKEN_TYPE_CAPITALIZEDWORD
      		|| (i==TOKEN_TYPE_WORDLIKESEQUENCE)
      		|| (i==TOKEN_TYPE_ROMAN)
      		|| (i==TOKEN_TYPE_KOREAN)
      		|| (i==TOKEN_TYPE_ARABIC)
      		|| (i==TOKEN_TYPE_HEBREW)
      		|| (i==TOKEN_TYPE_THAI)
      		|| (i==TOKEN_TYPE_LAO)
      		|| (i==TOKEN_TYPE_DEVANAGARI)
      		).booleanValue();
    }
    
    /**
     * Method to get the print values of RBBI tokens
     * @param i RBBI token type
     * @return print value
     */
    public final static String toString(int i) 
    {
        // Case labels must be distinct compile-time constants, so two constants sharing a value
        // would stop this switch compiling. Values with no case, such as 0, 11, 110, 200 and 490,
        // return the default.
        switch (i) {
        case TOKEN_TYPE_PUNCTUATION: return "TOKEN_TYPE_PUNCTUATION"; 
        case TOKEN_TYPE_MID_WORD_PUNCTUATION: return "TOKEN_TYPE_MID_WORD_PUNCTUATION"; 
        case TOKEN_TYPE_CLAUSE_END_PUNCTUATION: return "TOKEN_TYPE_CLAUSE_END_PUNCTUATION"; 
        case TOKEN_TYPE_PARAGRAPH_BREAK: return "TOKEN_TYPE_PARAGRAPH_BREAK"; 
        case TOKEN_TYPE_WHITESPACE: return "TOKEN_TYPE_WHITESPACE";
        case TOKEN_TYPE_WORDLIKESEQUENCE: return "TOKEN_TYPE_WORDLIKESEQUENCE";
        case TOKEN_TYPE_FILEPATH: return "TOKEN_TYPE_FILEPATH";
        case TOKEN_TYPE_EMAIL: return "TOKEN_TYPE_EMAIL";
        case TOKEN_TYPE_NUMBER: return "TOKEN_TYPE_NUMBER";
        case TOKEN_TYPE_URL: return "TOKEN_TYPE_URL";
        case TOKEN_TYPE_DATE: return "TOKEN_TYPE_DATE";
        case TOKEN_TYPE_TIME: return "TOKEN_TYPE_TIME";
        case TOKEN_TYPE_DATE_AND_TIME: return "TOKEN_TYPE_DATE_AND_TIME";
        case TOKEN_TYPE_TEL: return "TOKEN_TYPE_TEL";
        case TOKEN_TYPE_CURRENCY: return "TOKEN_TYPE_CURRENCY";
        case TOKEN_TYPE_REPEATED_WORD: return "TOKEN_TYPE_REPEATED_WORD";
        case TOKEN_TYPE_LOWERCASEWORD: return "TOKEN_TYPE_LOWERCASEWORD";
        case TOKEN_TYPE_UPPERCASEWORD: return "TOKEN_TYPE_UPPERCASEWORD";
        case TOKEN_TYPE_CAPITALIZEDWORD: return "TOKEN_TYPE_CAPITALIZEDWORD";
        case TOKEN_TYPE_ACRONYM: return "TOKEN_TYPE_ACRONYM"; 
        case TOKEN_TYPE_ROMAN: return "TOKEN_TYPE_ROMAN"; 
        case TOKEN_TYPE_IDEOGRAPHIC: return "TOKEN_TYPE_IDEOGRAPHIC";
        case TOKEN_TYPE_JAPANESE_HIRAGANA: return "TOKEN_TYPE_JAPANESE_HIRAGANA";
        case TOKEN_TYPE_HAN: return "TOKEN_TYPE_HAN";
        case TOKEN_TYPE_KOREAN: return "TOKEN_TYPE_KOREAN";
        case TOKEN_TYPE_JAPANESE_KATAKANA: return "TOKEN_TYPE_JAPANESE_KATAKANA";
        case TOKEN_TYPE_ARABIC: return "TOKEN_TYPE_ARABIC";
        case TOKEN_TYPE_HEBREW: return "TOKEN_TYPE_HEBREW";
        case TOKEN_TYPE_THAI: return "TOKEN_TYPE_THAI";
        case TOKEN_TYPE_LAO: return "TOKEN_TYPE_LAO";
        case TOKEN_TYPE_DEVANAGARI: return "TOKEN_TYPE_DEVANAGARI";
		// Prints TOKEN_TYPE_CJNUMBER and, on the next case, TOKEN_TYPE_CJDATE, which are not the
		// constant names. Code matching these strings must use them as written.
		case TOKEN_TYPE_CJKNUMBER: return "TOKEN_TYPE_CJNUMBER";
        case TOKEN_TYPE_CJKDATE: return "TOKEN_TYPE_CJDATE";
		case TOKEN_TYPE_ZH_IDEO_NUMBER : return "TOKEN_TYPE_ZH_IDEO_NUMBER";
		case TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER : return "TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER";
		case TOKEN_TYPE_ZH_IDEO_SEQUENCE : return "TOKEN_TYPE_ZH_IDEO_SEQUENCE"; 
		case TOKEN_TYPE_ZH_FRACTION : return "TOKEN_TYPE_ZH_FRACTION";
		case TOKEN_TYPE_ZH_DECADE_YEARS : return "TOKEN_TYPE_ZH_DECADE_YEARS";
        case TOKEN_TYPE_VERSION: return "TOKEN_TYPE_VERSION";
        default: return "TOKEN_TYPE_UNKNOWN";
        }
    }
    
    /**
     * Method to get the brief description of RBBI tokens
     * @param i RBBI token type
     * @return brief description
     */
    public final static String toDescription(int i) 
    {
        // Covers the same cases as toString, so 11, 110, 200 and 490 also come back as Unknown.
        switch (i) {
        case TOKEN_TYPE_PUNCTUATION: return "punctuation";
        case TOKEN_TYPE_MID_WORD_PUNCTUATION: return "mid-word punctuation";
        case TOKEN_TYPE_CLAUSE_END_PUNCTUATION: return "clause-ending punctuation";
        case TOKEN_TYPE_PARAGRAPH_BREAK: return "paragraph break";
        case TOKEN_TYPE_WHITESPACE: return "whitespace";
        case TOKEN_TYPE_WORDLIKESEQUENCE: return "word-like token (not a word)";
        case TOKEN_TYPE_FILEPATH: return "filepath";
        case TOKEN_TYPE_EMAIL: return "e-mail";
        case TOKEN_TYPE_NUMBER: return "numeric expression";
        case TOKEN_TYPE_URL: return "URL";
        case TOKEN_TYPE_DATE: return "date expression";
        case TOKEN_TYPE_TIME: return "time expression";
        case TOKEN_TYPE_DATE_AND_TIME: return "date and time expression";
        case TOKEN_TYPE_TEL: return "telephone number";
        case TOKEN_TYPE_CURRENCY: return "currency expression"; 
        case TOKEN_TYPE_REPEATED_WORD: return "repeated word";
        case TOKEN_TYPE_LOWERCASEWORD: return "lowercase word";
        case TOKEN_TYPE_UPPERCASEWORD: return "uppercase word";
        case TOKEN_TYPE_CAPITALIZEDWORD: return "capitalized word";
        case TOKEN_TYPE_ACRONYM: return "acronym"; 
        case TOKEN_TYPE_ROMAN: return "Roman numeral";
        case TOKEN_TYPE_IDEOGRAPHIC: return "ideographic";
        case TOKEN_TYPE_JAPANESE_HIRAGANA: return "Hiragana";
        case TOKEN_TYPE_HAN: return "Han";
        case TOKEN_TYPE_KOREAN: return "Korean";
        case TOKEN_TYPE_JAPANESE_KATAKANA: return "Katakana";
        case TOKEN_TYPE_ARABIC: return "Arabic";
        case TOKEN_TYPE_HEBREW: return "Hebrew";
        case TOKEN_TYPE_THAI: return "Thai";
        case TOKEN_TYPE_LAO: return "Lao";
        case TOKEN_TYPE_DEVANAGARI: return "Devanagari";
		case TOKEN_TYPE_CJKNUMBER: return "Chinese, Japanese, or Korean numeric expression";
        case TOKEN_TYPE_CJKDATE: return "Chinese, Japanese, or Korean date expression";
		case TOKEN_TYPE_ZH_IDEO_NUMBER: return "Chinese ideographic numeric expression";
		case TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER: return "Chinese ideographic numeric expression (large number)";
		case TOKEN_TYPE_ZH_IDEO_SEQUENCE: return "Chinese ideographic sequence"; 
		case TOKEN_TYPE_ZH_FRACTION: return "Chinese fractional number";
		case TOKEN_TYPE_ZH_DECADE_YEARS: return "Chinese decadal year expression";
        case TOKEN_TYPE_VERSION: return "LanguageWare version";
        default: return "Unknown";
        }
    }
}
