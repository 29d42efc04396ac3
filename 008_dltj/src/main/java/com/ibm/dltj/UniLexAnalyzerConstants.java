package com.ibm.dltj;

import com.ibm.icu.util.ULocale;

/**
 * Defines option constants and top-level locale objects of interest for UniLexAnalyzer interface classes
 * 
 * @see com.ibm.dltj.UniLexAnalyzer
 * @see com.ibm.dltj.UniLexAnalyzerC
 * @see com.ibm.icu.util.ULocale
 */
public interface UniLexAnalyzerConstants {
	
	public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
	
    /**
     * With this policy the reverse dictionary lookup keeps going through every dictionary and
     * gathers all matches.
     */
    public static final int DLTCM_POLICY_ALL = 0;
     
    /**
     * With this policy the reverse dictionary lookup stops at the first dictionary that yields any
     * match.
     */
    public static final int DLTCM_POLICY_FIRST = 1;
    
	/**
     *  Deletes all white spaces at starting and ending of each sentence
     */
    public static final int SOPT_DWBREAK = 1; 

    /**
     *  Makes sentence breaks aggressively (only hard delimiters are honored)
     */
    public static final int SOPT_AGGRESSIVE_SENTENCE_BREAKS = 2; 
    
	/**
	 * The OPT_ values are distinct powers of two so they can be OR'ed into one options int; for
	 * example OPT_DECOMPOSITION | OPT_GROUP_CONTRACTIONS gives 5.
	 */
	public static final int OPT_DECOMPOSITION = 1;

	public static final int OPT_DECOMP_HYPHEN_OFF = 2;
	
	/**
	 * returns a contraction group consisting of several tokens, as one virtual token.
	 */
	public static final int OPT_GROUP_CONTRACTIONS = 4;
	
	public static final int OPT_DECOMP_POLICY_FIRST = 8;
	
	public static final int OPT_DECOMP_STANDALONE = 16; 
	
	public static final int OPT_DECOMP_CROSS_DICTIONARY = 32; 
	
	public static final int OPT_DECOMP_STANDALONE_ALL = 64;
	
	public static final int OPT_NTA_LONGEST_ONLY = 128;
	
	public static final int OPT_NTA_LONGEST_PER_DICT = 256;
	
	public static final int OPT_DECOMP_BOFA_ONLY = 512;
	
	public static final int OPT_DECOMP_UNFILTERED = 1024;
	
    /**
     * The locale representing Afrikaans
     */
    public static final ULocale AFRIKAANS = new ULocale("af");

    /**
     * The locale representing Arabic
     */
    public static final ULocale ARABIC = new ULocale("ar");

    /**
     * The locale representing Bokmal
     */
    public static final ULocale BOKMAL = new ULocale("nb");

    /**
     * The locale representing Catalan
     */
    public static final ULocale CATALAN = new ULocale("ca");

    /**
     * The locale representing Chinese
     */
    public static final ULocale CHINESE = ULocale.CHINESE;

    /**
     * The locale representing Danish
     */
    public static final ULocale DANISH = new ULocale("da");

    /**
     * The locale representing Dutch
     */
    public static final ULocale DUTCH = new ULocale("nl");

    /**
     * The locale representing English
     */
    public static final ULocale ENGLISH = ULocale.ENGLISH;

    /**
     * The locale representing Finnish
     */
    public static final ULocale FINNISH = new ULocale("fi");

    /**
     * The locale representing French
     */
    public static final ULocale FRENCH = ULocale.FRENCH;

    /**
     * The locale representing German
     */
    public static final ULocale GERMAN = ULocale.GERMAN;

    /**
     * The locale representing German with the spelling before the orthography reform
     */
    public static final ULocale GERMAN_PREREFORM = new ULocale(GERMAN.getLanguage(), GERMAN.getCountry(), "PREREFORM");

    /**
     * The locale representing the current spelling of Hebrew
     */
    public static final ULocale HEBREW = new ULocale("he");
    
    /**
     * The locale representing the formerly recognized code for 'Hebrew' ("iw")
     */
    public static final ULocale HEBREW_FORMER = new ULocale("iw");

    /**
     * The locale representing Italian
     */
    public static final ULocale ITALIAN = ULocale.ITALIAN;

    /**
     * The locale representing Japanese
     */
    public static final ULocale JAPANESE = ULocale.JAPANESE;

    /**
     * The locale representing Korean
     */
    public static final ULocale KOREAN = ULocale.KOREAN;

    /**
     * The locale representing legacy Korean
     */
    public static final ULocale KOREAN_LEGACY = new ULocale(KOREAN.getLanguage(), KOREAN.getCountry(), "LEGACY");

    /**
     * The locale representing Nynorsk
     */
    public static final ULocale NYNORSK = new ULocale("nn");

    /**
     * The locale representing Spanish.
     */
    public static final ULocale SPANISH = new ULocale("es");

    /**
     * The locale representing Swedish
     */
    public static final ULocale SWEDISH = new ULocale("sv");

    /**
     * The locale representing Thai
     */
    public static final ULocale THAI = new ULocale("th");

    /**
     * The locale representing Turkish
     */
    public static final ULocale TURKISH = new ULocale("tr");

}
