package com.ibm.dltj.um;

/**
 * UM Constants
 *
 * <P>
 * Simplified part-of-speech codes.
 * </P>
 */
public class UM
{

	/**
	 * The codes below run without gaps from 0 to 8. POS_UNKNOWN is 0, the same value toJPOS
	 * returns for a KOM code with no equivalent.
	 */
	static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}

	

 /* =================================================================== */
 /*                             PUBLIC CONSTANTS                        */
 /* =================================================================== */
	
	/**
	 * A unknown POS. 
	 */
	public static final int POS_UNKNOWN = 0;
	
	/**
	 * POS code for pronoun. 
	 */
	public static final int POS_PRONOUN = 1;

	/**
	 * POS code for verb. 
	 */
	public static final int POS_VERB = 2;

	/**
	 * POS code for nouns. 
	 */
	public static final int POS_NOUN = 3;
	
	/**
	 * POS code for adjectives. 
	 */
	public static final int POS_ADJECTIVE = 4;

	/**
	 * POS code for adverb. 
	 */
	public static final int POS_ADVERB = 5;

	/**
	 * POS code for adpositions. 
	 */
	public static final int POS_ADPOSITION = 6;
	
	/**
	 * POS code for interjection.  
	 */
	public static final int POS_INTERJECTION = 7;

	/**
	 * POS code for conjunctions. 
	 */
	public static final int POS_CONJUNCTION = 8;
			
}
