package com.ibm.dltj;

/**
 * UniLexAnalyzer constants for UniLex properties.
 */
public interface UniLexAnalyzerConstants {

    /**
     * OPT_ values are single-bit flags OR-ed into one options word, so a new flag needs an unused
     * bit. SOPT_ flags form a separate word, so they can reuse 0x1 and 0x2. The DLTCM policies are
     * plain values; 1 is what cmPolicy is compared against to stop the reverse lookup at the first
     * dictionary with a match.
     */
    public static final String COPYRIGHT = "\n\n"
            + "(C) Copyright Sample Works 2003, 2010." + "\n\n";

    /**
     * Continues making dictionary lookup longest matches until we reach token
     * boundary.
     */
    public static final int DLTCM_POLICY_FIRST = 1;

    /**
     * Includes all possible dictionary lookup longest matches that extend to
     * token boundary.
     */
    public static final int DLTCM_POLICY_ALL = 0;

    /**
     * Word break options for decomposition.
     */
    public static final int OPT_DECOMPOSITION = 0x1;

    /**
     * Group contractions an apostrophe as one word.
     */
    public static final int OPT_GROUP_CONTRACTIONS = 0x4;

    /**
     * Sentence break options to dword break.
     */
    public static final int SOPT_DWBREAK = 0x1;

    /**
     * Sentence break options for aggressive sentence breaks.
     */
    public static final int SOPT_AGGRESSIVE_SENTENCE_BREAKS = 0x2;

    /**
     * Word decompose options to disallow hyphen as word decomposition
     * character.
     */
    public static final int OPT_DECOMP_HYPHEN_OFF = 0x2;

    /**
     * Word decompose options to apply decomposition policy on first match
     */
    public static final int OPT_DECOMP_POLICY_FIRST = 0x8;

    /**
     * Word decompose options to enable standalone only decomposition
     */
    public static final int OPT_DECOMP_STANDALONE = 0x10;

    /**
     * Word decompose options to enable cross dictionary decomposition
     */
    public static final int OPT_DECOMP_CROSS_DICTIONARY = 0x20;

    /**
     * Word decompose options to enable standalone only decomposition on all
     */
    public static final int OPT_DECOMP_STANDALONE_ALL = 0x40;

    /**
     * Word decompose options to enable longest-only NTA
     */
    public static final int OPT_NTA_LONGEST_ONLY = 0x80;
    /**
     * Word decompose options to enable longest-per-dict NTA
     */
    public static final int OPT_NTA_LONGEST_PER_DICT = 0x100;

    /**
     * Word decompose options to enable glossary-based decomposition.
     */
    public static final int OPT_DECOMP_BOFA_ONLY = 0x200;

    /**
     * Word decompose options to enable unfiltered decomposition.
     */
    public static final int OPT_DECOMP_UNFILTERED = 0x400;

}
