package com.ibm.dltj.parser;

/**
 * Constants used for the parsing streams. 
 */
public interface ParsingStreamConstants {
  /**
   * The copyright notice.
   */
	public static final String COPYRIGHT =
    "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";

	/**
	 * PROBABILITY_1 (used to define certainty)
	 */
	static final public int DLT_PROBABILITY_1    = 0xFFFF;
	/**
	 * PROBABILITY_0_49 (used to define certainty)
	 */
	static final public int DLT_PROBABILITY_0_49 = 0x7FFE;

	/**
	 * PROBABILITY_0_51 (used to define certainty)
	 */
	static final public int DLT_PROBABILITY_0_51 = 0x8000;
	/**
	 * PROBABILITY_0 (used to define certainty)
	 */
	static final public int DLT_PROBABILITY_0    = 0x0000;

	/**
	 * Paragraph breakpoint
	 */
	public static final int BREAKPOINT_PARAGRAPH		=1;    
	/**
	 * Sentence breakpoint
	 */
	public static final int BREAKPOINT_SENTENCE		=2;    
	
	/**
	 * GROUP_COMPOUND
	 */
	public static final int GROUP_COMPOUND				=1;
	/**
	 * GROUP_SENTENCE
	 */
	public static final int GROUP_SENTENCE   			=2;
	/**
	 * GROUP_PARAGRAPH
	 */
	public static final int GROUP_PARAGRAPH			=3;
	/**
	 * GROUP_HYPHENATED_COMPOUND
	 */
	public static final int GROUP_HYPHENATED_COMPOUND	=4;
	
	
}
