package com.ibm.dltj.parser;

/**
 * The set of categories used for a tokenizer when in RBBI (non dictionary)
 * based tokenization mode.
 */
public abstract class RBBICategory {

    /**
     * Returns the copyright notice.
     * 
     * @return Returns the copyright as a string.
     */
    static String getCopyright()
    {
        return "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
    } 

	/**Indicates the token type is unknown.  */
	public static final int TOKEN_TYPE_UNKNOWN    	      = 0;
	/**Indicates the token type is something with a small number of characters.   */
	public static final int TOKEN_TYPE_PUNCTUATION        = 1;
	/**Indicates a sentence break.  */
	public static final int TOKEN_TYPE_SENTENCE_BREAK     = 2;
	/**Indicates a paragraph break.  */
	public static final int TOKEN_TYPE_PARAGRAPH_BREAK    = 3;
	/**Indicates whitespace was found.  */
	public static final int TOKEN_TYPE_WHITESPACE         =10;
	/**Indicates a word-like token.  */
	public static final int TOKEN_TYPE_WORDLIKESEQUENCE   =100;
	/**Indicates a file path.  */
	public static final int TOKEN_TYPE_FILEPATH  	      =101;
	/**Indicates an e-mail address.  */
	public static final int TOKEN_TYPE_EMAIL     	      =102;
	/**Indicates a number.  */
	public static final int TOKEN_TYPE_NUMBER    	      =103;
	/**Indicates a URL.  */
	public static final int TOKEN_TYPE_URL       	      =104;
	/**Indicates a date.  */
	public static final int TOKEN_TYPE_DATE      	      =105;
	/**Indicates a time expression.  */
	public static final int TOKEN_TYPE_TIME      	      =106;
	/**Indicates a telephone number.  */
	public static final int TOKEN_TYPE_TEL       	      =108;
	/**Indicates a currency amount.  */
	public static final int TOKEN_TYPE_CURRENCY  	      =109;
	/**Indicates an apostrophized clitic, i.e. part of a word.  Typically includes the apostrophe. */
    public static final int TOKEN_TYPE_CLITIC             =110;
    
	/**Indicates a word based on dictionaries.  */
	public static final int TOKEN_TYPE_WORD           	=200;
	/**Indicates a word that is entirely lowercase.  */
	public static final int TOKEN_TYPE_LOWERCASEWORD    =201;
	/**Indicates a word that is entirely Uppercase.  */
	public static final int TOKEN_TYPE_UPPERCASEWORD	=202;
	/**Indicates a word that consists of the first letter in upper case and the remaining letters in lower case.  */
	public static final int TOKEN_TYPE_CAPITALIZEDWORD  =203;
	/**Indicates an acronym.  */
	public static final int TOKEN_TYPE_ACRONYM          =205;
	/**Indicates a Roman numeral, such as MCMXCVI or mcmxcvi.  */
	public static final int TOKEN_TYPE_ROMAN            =206;

	/**Indicates Ideographic (CJK) characters that are not part of the Latin alphabet. */
	public static final int TOKEN_TYPE_IDEOGRAPHIC      =300;
	/**Indicates the Japanese Hiragana script.  */
	public static final int TOKEN_TYPE_JAPANESE_HIRAGANA=301;
	/**Indicates Chinese characters written in Ideographic script (also referred to as HAN script).  */
	public static final int TOKEN_TYPE_HAN              =302;
	/**Indicates the Korean script.  */
	public static final int TOKEN_TYPE_KOREAN	        =303;
	/**Indicates the Japanese Katakana script.  */
	public static final int TOKEN_TYPE_JAPANESE_KATAKANA=304;
	/**Indicates the Arabic script.  */
	public static final int TOKEN_TYPE_ARABIC           =310;
	/**Indicates the Hebrew script.  */
	public static final int TOKEN_TYPE_HEBREW           =311;
	/**Indicates the Thai script.  */
	public static final int TOKEN_TYPE_THAI             =320;
	/**Indicates the Lao script.  */
	public static final int TOKEN_TYPE_LAO              =321;
	/**Indicates characters written in the Devanagari script (Indian languages such as Hindi and Nepali).  */
	public static final int TOKEN_TYPE_DEVANAGARI       =330;
	
	/**Indicates a Chinese, Japanese, or Korean numeric expression.  */
	public static final int TOKEN_TYPE_CJKNUMBER        =400;
	/**Indicates a Chinese, Japanese, or Korean date expression.  */
	public static final int TOKEN_TYPE_CJKDATE          =401;
		
	/**Indicates a Chinese ideographic numeric expression.  */
	public static final int TOKEN_TYPE_ZH_IDEO_NUMBER       =420;
	/**Indicates a Chinese ideographic numeric expression (large number).  */
	public static final int TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER =421;
	/**Indicates an ideographic sequence.  */
    public static final int TOKEN_TYPE_ZH_IDEO_SEQUENCE     =425;
    /**Indicates a Chinese fractional number.  */
    public static final int TOKEN_TYPE_ZH_FRACTION          =426;
    /**Indicates a Chinese decadal year expression.  */
    public static final int TOKEN_TYPE_ZH_DECADE_YEARS      =427;
	
	/**Indicates an alternative Chinese, Japanese, or Korean numeric expression.  */
	public static final int TOKEN_TYPE_CJKNUMBER1       =490;
	/**Indicates the LanguageWare version number. */
	public static final int TOKEN_TYPE_VERSION	          = 500;

	/**
	 * Tests if the tokenType is a token type.
	 * @param tokenType A constant TOKEN_TYPE* corresponding to a tokentype.
	 * @return Returns a boolean value set to true if tokenType is greater than 10. 
	 */
	static public final boolean isToken(int tokenType)
	{
		// Every category numbered above whitespace counts as a token, from word-like sequences
		// (100) up to the version type (500). Unknown (0), punctuation (1), the two breaks (2, 3)
		// and whitespace (10) do not count. Any int above 10 returns true, even one with no
		// constant, so a new non-token category must be numbered 10 or lower.
		return (tokenType>10);
	}
	
	/**
	 * Tests if the tokenType is a sentence break type. 
	 * @param tokenType A constant TOKEN_TYPE* corresponding to a tokenType.
	 * @return Returns a boolean value set to true if the tokenType is a sentence break.
	 */
	static public final boolean isSentenceBreak(int tokenType)
	{
		// The literal has to stay equal to TOKEN_TYPE_SENTENCE_BREAK; changing only the constant
		// would not change this test.
		return (tokenType==2); // TOKEN_TYPE_SENTENCE_BREAK
	}
	/**
	 * Tests if the tokenType is a paragraph break type.
	 * @param tokenType A constant TOKEN_TYPE* corresponding to a tokenType.  
	 * @return Returns a boolean value set to true if the tokenType is a paragraph break.
	 */
	static public boolean isPararaphBreak(int tokenType)
	{
		// 3 is TOKEN_TYPE_PARAGRAPH_BREAK; change the literal along with the constant.
		return (tokenType==3);	
	}
	
	/**
	 * Tests if the particular token type can be classified as a word.
	 * 
	 * @param tokenType A constant TOKEN_TYPE* corresponding to a token type.  
	 * @return Returns a boolean value set to true if the input tokenType is a word.  Otherwise, returns false.
	 */
	static public final boolean isWord(int tokenType)
	{
		// The range 200 to 203 covers WORD, LOWERCASEWORD, UPPERCASEWORD and CAPITALIZEDWORD, so
		// ACRONYM (205) and ROMAN (206) are not words. Of the script types only Korean, Arabic,
		// Hebrew, Thai, Lao and Devanagari count. Ideographic, Hiragana, Han and Katakana (300,
		// 301, 302, 304) do not. A new word type outside 200 to 203 has to be listed here and in
		// isWordLike.
		return ((tokenType>=200&&tokenType<=203) ||
				  tokenType==TOKEN_TYPE_KOREAN   ||
				  tokenType==TOKEN_TYPE_ARABIC   ||
				  tokenType==TOKEN_TYPE_HEBREW   ||
				  tokenType==TOKEN_TYPE_THAI     ||
				  tokenType==TOKEN_TYPE_LAO      ||
				  tokenType==TOKEN_TYPE_DEVANAGARI);
	}
	
	/**
	 * Tests if the particular token type can be classified as a punctuation.
	 * @param tokenType A constant TOKEN_TYPE* corresponding to a tokenType.
	 * @return Returns a boolean value set to true if the tokenType is punctuation.
	 */
	static public final boolean isPunctuation(int tokenType)
	{
		// 1 is TOKEN_TYPE_PUNCTUATION; keep the literal in step with the constant.
		return (tokenType==1);
	}
	
	/**
	 * Tests if the particular token type can be classified as whitespace.  
	 * @param tokenType A constant TOKEN_TYPE* corresponding to a tokenType.  
	 * @return Returns if the tokenType is whitespace.
	 */
	static public final boolean isWhitespace(int tokenType)
	{
		// 10 is TOKEN_TYPE_WHITESPACE, which is also the largest value isToken rejects.
		return (tokenType==10);
	}

	/**
	 * Tests if the particular token type can be classified as a word-like
	 * sequence of characters (which type isn't relevant).
	 * @param tokenType The token type. 
	 * @return Returns a boolean values set to true if the tokenType is a word-like.
	 */
	static public final boolean isWordLike(int tokenType)
	{
		// This is the isWord set plus WORDLIKESEQUENCE (100) and ROMAN (206), so every type isWord
		// accepts is accepted here too. ACRONYM (205), CLITIC (110) and the CJK types still return
		// false.
		return ((tokenType>=200&&tokenType<=203) ||
				  tokenType==TOKEN_TYPE_WORDLIKESEQUENCE ||
				  tokenType==TOKEN_TYPE_ROMAN ||
				  tokenType==TOKEN_TYPE_KOREAN   ||
				  tokenType==TOKEN_TYPE_ARABIC   ||
				  tokenType==TOKEN_TYPE_HEBREW   ||
				  tokenType==TOKEN_TYPE_THAI     ||
				  tokenType==TOKEN_TYPE_LAO      ||
				  tokenType==TOKEN_TYPE_DEVANAGARI);
	}
	
	
	/**
	 * Converts a token type to a string.  
	 * 
	 * @param tokenType A constant TOKEN_TYPE* corresponding to a token type.
	 * @return Returns a string representation of the token type.  Returns "TOKEN_TYPE_UNKNOWN"
	 * for all types that have no entry here.
	 */
	static public final String toString(int tokenType)
	{
		// This is the fallback for any value without a case below. Besides 0 and undefined values,
		// it also covers SENTENCE_BREAK (2), CLITIC (110), WORD (200) and CJKNUMBER1 (490), which
		// have constants but no case.
		String 	resultString="TOKEN_TYPE_UNKNOWN";
		switch(tokenType)
		{
			case TOKEN_TYPE_PUNCTUATION:	
				resultString="TOKEN_TYPE_PUNCTUATION"; 	
				break;
			case TOKEN_TYPE_PARAGRAPH_BREAK:		
				resultString="TOKEN_TYPE_PARAGRAPH_BREAK";	
				break;
			case TOKEN_TYPE_WHITESPACE:	
				resultString="TOKEN_TYPE_WHITESPACE";
				break;
			case TOKEN_TYPE_WORDLIKESEQUENCE: 		
				resultString="TOKEN_TYPE_WORDLIKESEQUENCE";		
				break;
			case TOKEN_TYPE_FILEPATH:				
                resultString="TOKEN_TYPE_FILEPATH";		
				break;
			case TOKEN_TYPE_EMAIL:					
                resultString="TOKEN_TYPE_EMAIL";		
				break;
			case TOKEN_TYPE_URL:					
                resultString="TOKEN_TYPE_URL";			
				break;
			case TOKEN_TYPE_NUMBER:					
                resultString="TOKEN_TYPE_NUMBER";			
				break;
			case TOKEN_TYPE_TEL:					
                resultString="TOKEN_TYPE_TEL";			
				break;
			case TOKEN_TYPE_CURRENCY:				
				resultString="TOKEN_TYPE_CURRENCY";		
				break;
			case TOKEN_TYPE_DATE:			
				resultString="TOKEN_TYPE_DATE";		
				break;
			case TOKEN_TYPE_TIME:					
                resultString="TOKEN_TYPE_TIME";			
				break;
			case TOKEN_TYPE_LOWERCASEWORD:			
                resultString="TOKEN_TYPE_LOWERCASEWORD";	
				break;
			case TOKEN_TYPE_UPPERCASEWORD:			
                resultString="TOKEN_TYPE_UPPERCASEWORD";	
				break;
			case TOKEN_TYPE_CAPITALIZEDWORD:		
                resultString="TOKEN_TYPE_CAPITALIZEDWORD";
				break;
			case TOKEN_TYPE_ACRONYM:				
                resultString="TOKEN_TYPE_ACRONYM";		
				break;
			case TOKEN_TYPE_ROMAN:					
                resultString="TOKEN_TYPE_ROMAN";			
				break;
			case TOKEN_TYPE_IDEOGRAPHIC:			
                resultString="TOKEN_TYPE_IDEOGRAPHIC";	
				break;
			case TOKEN_TYPE_JAPANESE_HIRAGANA:		
                resultString="TOKEN_TYPE_JAPANESE_HIRAGANA";
				break;
			case TOKEN_TYPE_HAN:					
                resultString="TOKEN_TYPE_HAN";			
				break;
			case TOKEN_TYPE_KOREAN:					
                resultString="TOKEN_TYPE_KOREAN";		
				break;
			case TOKEN_TYPE_JAPANESE_KATAKANA:		
                resultString="TOKEN_TYPE_JAPANESE_KATAKANA";
				break;
			case TOKEN_TYPE_ARABIC:					
                resultString="TOKEN_TYPE_ARABIC";		
				break;
			case TOKEN_TYPE_HEBREW:					
                resultString="TOKEN_TYPE_HEBREW";		
				break;
			case TOKEN_TYPE_THAI:					
                resultString="TOKEN_TYPE_THAI"          ;
				break;
			case TOKEN_TYPE_LAO: 					
                resultString="TOKEN_TYPE_LAO";			
				break;
			case TOKEN_TYPE_DEVANAGARI: 				
                resultString="TOKEN_TYPE_DEVANAGARI";	
				break;
			case TOKEN_TYPE_CJKNUMBER: 				
                // This string is TOKEN_TYPE_CJNUMBER while the constant is named
                // TOKEN_TYPE_CJKNUMBER, so the returned name does not match the field name.
                resultString="TOKEN_TYPE_CJNUMBER";	
				break;
			case TOKEN_TYPE_CJKDATE:				    
                // Likewise TOKEN_TYPE_CJDATE is returned for the constant TOKEN_TYPE_CJKDATE.
                resultString="TOKEN_TYPE_CJDATE";		
				break;
			case TOKEN_TYPE_ZH_IDEO_NUMBER:				
                resultString="TOKEN_TYPE_ZH_IDEO_NUMBER";	
				break;
			case TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER:				
                resultString="TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER";	
				break;
			case TOKEN_TYPE_ZH_IDEO_SEQUENCE:			
				resultString="TOKEN_TYPE_ZH_IDEO_SEQUENCE";	
				break;
            case TOKEN_TYPE_ZH_FRACTION:                
                resultString="TOKEN_TYPE_ZH_FRACTION";  
                break;
            case TOKEN_TYPE_ZH_DECADE_YEARS:                
                resultString="TOKEN_TYPE_ZH_DECADE_YEARS";  
                break;
			case TOKEN_TYPE_VERSION:
				resultString="TOKEN_TYPE_VERSION";
				break;
		}
		return resultString;
	}
	
	/**
	 * Returns the description of the token type.
	 * 
	 * @param tokenType A constant TOKEN_TYPE* corresponding to the tokenType.
	 * @return Returns the description of the tokenType as a string. 
	 */
	static public final String toDescription(int tokenType)
	{
		// This has the same fallback as toString, so values 0, 2, 110, 200 and 490 are all
		// described as Unknown. Both switches list the same cases; extend them together when
		// adding a category.
		String 	resultString="Unknown";
		switch(tokenType)
		{
		case TOKEN_TYPE_PUNCTUATION:	
			resultString="punctuation"; 	
			break;
		case TOKEN_TYPE_PARAGRAPH_BREAK:		
			resultString="paragraph break";	
			break;
		case TOKEN_TYPE_WHITESPACE:	
			resultString="whitespace";
			break;
		case TOKEN_TYPE_WORDLIKESEQUENCE: 		
            resultString="word-like token (not a word)";		
			break;
		case TOKEN_TYPE_FILEPATH:				
            resultString="filepath";		
			break;
		case TOKEN_TYPE_EMAIL:					
            resultString="e-mail";		
			break;
        case TOKEN_TYPE_URL:                    
            resultString="URL";         
            break;
		case TOKEN_TYPE_NUMBER:					
            resultString="numeric expression";			
			break;
		case TOKEN_TYPE_TEL:					
            resultString="telephone number";			
			break;
		case TOKEN_TYPE_CURRENCY:				
			resultString="currency expression";		
			break;
		case TOKEN_TYPE_DATE:			
			resultString="date expression";		
			break;
		case TOKEN_TYPE_TIME:					
            resultString="time expression";			
			break;
        case TOKEN_TYPE_LOWERCASEWORD:          
            resultString="lowercase word";  
            break;
        case TOKEN_TYPE_UPPERCASEWORD:          
            resultString="uppercase word";  
            break;
		case TOKEN_TYPE_CAPITALIZEDWORD:		
            resultString="capitalized word";
			break;
        case TOKEN_TYPE_ACRONYM:                
            resultString="acronym";         
            break;
		case TOKEN_TYPE_ROMAN:					
            resultString="Roman numeral";			
			break;
		case TOKEN_TYPE_IDEOGRAPHIC:			
            resultString="ideographic"; 
			break;
		case TOKEN_TYPE_JAPANESE_HIRAGANA:		
            resultString="Hiragana";
			break;
		case TOKEN_TYPE_HAN:					
            resultString="Han";			
			break;
		case TOKEN_TYPE_KOREAN:					
            resultString="Korean";		
			break;
		case TOKEN_TYPE_JAPANESE_KATAKANA:		
            resultString="Katakana";
			break;
		case TOKEN_TYPE_ARABIC:					
            resultString="Arabic";
			break;
		case TOKEN_TYPE_HEBREW:					
            resultString="Hebrew";                          
			break;
		case TOKEN_TYPE_THAI:					
            resultString="Thai";            
			break;
		case TOKEN_TYPE_LAO: 					
            resultString="Lao"; 
			break;
		case TOKEN_TYPE_DEVANAGARI: 				
            resultString="Devanagari";
			break;
		case TOKEN_TYPE_CJKNUMBER: 				
            resultString="Chinese, Japanese, or Korean numeric expression"; 
			break;
		case TOKEN_TYPE_CJKDATE:				    
            resultString="Chinese, Japanese, or Korean date expression";
			break;
		case TOKEN_TYPE_ZH_IDEO_NUMBER:				
			resultString="Chinese ideographic numeric expression";	
			break;
        case TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER:                             
            resultString="Chinese ideographic numeric expression (large number)";    
            break;
        case TOKEN_TYPE_ZH_IDEO_SEQUENCE:             
            resultString="Chinese ideographic sequence";    
            break;
        case TOKEN_TYPE_ZH_FRACTION:                
            resultString="Chinese fractional number";    
            break;
        case TOKEN_TYPE_ZH_DECADE_YEARS:                
            resultString="Chinese decadal year expression";    
            break;
		case TOKEN_TYPE_VERSION:
			resultString="LanguageWare version";
			break;
		}
		return resultString;	
	}
	

}
