package com.ibm.dltj.parser;

/**
 * 
 * ParsingStreamConstants declare the constants needed by the various implementations
 * of ParsingStream.  
 * 
 * 
 */
public interface ParsingStreamConstants {
	/**
	 * Generic copyright statement
	 * 
	 */
	static final String COPYRIGHT = 
		"\n\n" +
		"(C) Copyright Example Vendor 2003, 2012.\n\n";

	/**
	 * DLT_PROBABILITY_1 : 65535
	 * 
	 * DLT's constant for probability 1.0.
	 */
	static final int DLT_PROBABILITY_1 = 65535;

	/**
	 * DLT_PROBABILITY_0.49 : 32766
	 * 
	 * DLT's constant for probability 0.49.
	 */
	static final int DLT_PROBABILITY_0_49 = 32766;

	/**
	 * DLT_PROBABILITY_0.51 : 32768
	 * 
	 * DLT's constant for probability 0.51.
	 */
	static final int DLT_PROBABILITY_0_51 = 32768;

	/**
	 * DLT_PROBABILITY_0 : 0 (0) 
	 * 
	 * DLT's constant for probability 0 equals 0.
	 */
	static final int DLT_PROBABILITY_0 = 0;


	/**
	 * STDLpi 
	 * Mnemonic, "Standard Lexical Parsing Island,"  indicates that the 
	 * interpretation of the tokens rest on having a lookup match "STDLP"
	 */
	static final int TYPE_STDLPI = 0;

	/**
	 * FORK
	 * Indicates a branching of the TokenPointerList.
	 */
	static final int TYPE_FORK = 1;

	/**
	 * GO
	 * This the move action indicating a navigation of the TokenPointerList.
	 */
	static final int TYPE_GO = 2;

	/**
	 * PUNCTUATION
	 */
	static final int TYPE_PUNCTUATION = 4;

	/**
	 * GROUP
	 */

	static final int TYPE_GROUP = 5;

	/**
	 * UNKNOWN
	 */

	static final int TYPE_UNKNOWN = 6;
	/**
	 * BREAKPOINT
	 */

	static final int TYPE_BREAKPOINT = 7;


	/**
	 * Sentence or paragraph break
	 */
	static final int BREAKPOINT_PARAGRAPH = 1;
	/**
	 * Breakpoint subtypes, the values createPunctuation's subType carries for a paragraph or
	 * sentence break.
	 */
	static final int BREAKPOINT_SENTENCE = 2;


	/**
	 * GROUP types
	 */
	static final int GROUP_COMPOUND = 1;
	/**
	 * Candidate group types for startGroup. GROUP_SENTENCE and BREAKPOINT_SENTENCE are both 2, but
	 * GROUP_PARAGRAPH is 3 while BREAKPOINT_PARAGRAPH is 1, so the two families cannot be swapped.
	 */
	static final int GROUP_SENTENCE = 2;
	static final int GROUP_PARAGRAPH = 3;
	static final int GROUP_HYPHENATED_COMPOUND = 4;


}
