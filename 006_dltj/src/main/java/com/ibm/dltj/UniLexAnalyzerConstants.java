package com.ibm.dltj;

import com.ibm.icu.util.ULocale;

/**
 * Option words are bit sets combined with |. SOPT values reuse the OPT bits, so each family
 * belongs in its own word. DLTCM_POLICY_ALL is 0, so the policy is compared with == rather than
 * masked.
 */
public interface UniLexAnalyzerConstants {

    // Constants Needed by UniLEX
    //-------------------------------------------
	// Policies for handling ambiguous cases
	/** Use the first found match */
    int DLTCM_POLICY_FIRST   = 0x0001;

    /** Use all found matches */
    int DLTCM_POLICY_ALL     = 0x0000;

    // Uni-LEX specific options
	/** Enable decomposition at DWBreaks */
    int OPT_DECOMPOSITION                   = 0x0001;

    /** Enables contraction (non-capitalized) grouping i.e. "isn't" is always "isn't" and not "is", "n't" */
    int OPT_GROUP_CONTRACTIONS              = 0x0004;

    /** Disable detection of hyphens breaking. If OFF, then hyphens are treated as break */
    int OPT_DECOMP_HYPHEN_OFF               = 0x0002;
    
    /** Always use the first match as the decomposition */
    int OPT_DECOMP_POLICY_FIRST             = 0x0008;

    /** Use stand-alone morphology information in decomposition */
    int OPT_DECOMP_STANDALONE               = 0x0010;
    
    /** Decompose across dictionaries */
    int OPT_DECOMP_CROSS_DICTIONARY         = 0x0020;

    // options that are used internally
    int OPT_DECOMP_STANDALONE_ALL           = 0x0040;
    
    /**
     * Internal flags continue the bit sequence after 0x0040, so any new option must take a bit not
     * used here.
     */
    int OPT_NTA_LONGEST_ONLY                = 0x0080;
    int OPT_NTA_LONGEST_PER_DICT            = 0x0100;
    int OPT_DECOMP_BOFA_ONLY                = 0x0200;
    int OPT_DECOMP_UNFILTERED               = 0x0400;


    /* Simple Analyzer option */
    int SOPT_DWBREAK                        = 0x0001;
    int SOPT_AGGRESSIVE_SENTENCE_BREAKS     = 0x0002;

    //List of languages with built in lunch for them
    public static final ULocale AFRIKAANS        = new ULocale("af");
    public static final ULocale ARABIC           = new ULocale("ar");
    public static final ULocale BOKMAL           = new ULocale("nb");
    public static final ULocale CATALAN          = new ULocale("ca");
    public static final ULocale CHINESE          = ULocale.CHINESE;
    public static final ULocale DANISH           = new ULocale("da");
    public static final ULocale DUTCH            = new ULocale("nl");
    public static final ULocale ENGLISH          = ULocale.ENGLISH;
    public static final ULocale FINNISH          = new ULocale("fi");
    public static final ULocale FRENCH           = ULocale.FRENCH;
    public static final ULocale GERMAN           = ULocale.GERMAN;
    /**
     * Keeps GERMAN's language and country and adds only the variant. KOREAN_LEGACY below is built
     * the same way.
     */
    public static final ULocale GERMAN_PREREFORM = new ULocale(GERMAN.getLanguage(),GERMAN.getCountry(),"PREREFORM");
    public static final ULocale HEBREW           = new ULocale("he");
    public static final ULocale HEBREW_FORMER    = new ULocale("iw"); //for pre ICU 2.0 tools
    public static final ULocale ITALIAN          = ULocale.ITALIAN;
    public static final ULocale JAPANESE         = ULocale.JAPANESE;
    public static final ULocale KOREAN           = ULocale.KOREAN;
    public static final ULocale KOREAN_LEGACY    = new ULocale(KOREAN.getLanguage(),KOREAN.getCountry(),"LEGACY");
    public static final ULocale NYNORSK          = new ULocale("nn");
    public static final ULocale SPANISH          = new ULocale("es");
    public static final ULocale SWEDISH          = new ULocale("sv");
    public static final ULocale THAI             = new ULocale("th");
    public static final ULocale TURKISH          = new ULocale("tr");
}
