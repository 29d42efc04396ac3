package com.ibm.dltj.parser;

/**
 * Probabilities run from 0 to 65535, the 16-bit unsigned maximum. Half scale is 32767.5, so the
 * 0.49 value 32766 sits just below an even split and the 0.51 value 32768 just above. Breakpoint
 * and group types both reuse 1 and 2, so an int alone does not show which family it is from;
 * BREAKPOINT_PARAGRAPH is 1 while GROUP_PARAGRAPH is 3.
 */
public interface ParsingStreamConstants {

    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";

    /*
     ///////////////////////////////////////////////////////
     //
     // Probability values
     //
     ///////////////////////////////////////////////////////
     */

    /** probability that this instance is right */
    public static final int DLT_PROBABILITY_1       = 65535;

    /** probability that this instance is right is 49% */
    public static final int DLT_PROBABILITY_0_49    = 32766;

    /** probability that this instance is right is 51% */
    public static final int DLT_PROBABILITY_0_51    = 32768;

    /** probability that this instance is right is 0% */
    public static final int DLT_PROBABILITY_0       = 0;

    /*
     ///////////////////////////////////////////////////////
     //
     // Parse Type Constants
     //
     ///////////////////////////////////////////////////////
     */

    /** type for Std lemmas */
    public static final int TYPE_STDLPI             = 0;

    /** type for parse tree forks */
    public static final int TYPE_FORK               = 1;

    /** type for parse tree jumps */
    public static final int TYPE_GO                 = 2;
    
    /** type for punctuation tokens */
    public static final int TYPE_PUNCTUATION        = 4;

    /** type for groups */
    public static final int TYPE_GROUP              = 5;

    /** type for unknown data */
    public static final int TYPE_UNKNOWN            = 6;

    /** type for breakpoints */
    public static final int TYPE_BREAKPOINT         = 7;
    
    /*
     ///////////////////////////////////////////////////////
     //
     // Breakpoint Types
     //
     ///////////////////////////////////////////////////////
     */

    /** break between paragraphs */
    public static final int BREAKPOINT_PARAGRAPH    = 1;

    /** break between sentences */
    public static final int BREAKPOINT_SENTENCE     = 2;
    
    /*
     ///////////////////////////////////////////////////////
     //
     // Group Types
     //
     ///////////////////////////////////////////////////////
     */

    /** group type for compounds */
    public static final int GROUP_COMPOUND          = 1;

    /** group type for sentences */
    public static final int GROUP_SENTENCE          = 2;

    /** group type for paragraphs */
    public static final int GROUP_PARAGRAPH         = 3; 
    
    /** group type for hyphenated compounds */
    public static final int GROUP_HYPHENATED_COMPOUND           = 4;
}
