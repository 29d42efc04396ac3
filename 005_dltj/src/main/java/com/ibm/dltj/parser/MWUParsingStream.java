package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;

/**
 * 
 * The MWUParsingStream interface extends the functions offered by the
 * ParsingStream interface with a method to create MWUs. See the ParsingStream
 * interface for more explanation.
 * <p>
 * An implementation of the MWUParsingStream interface can be used to store the
 * results of FSAs (again after interpretation in a DAO) into the UniLex result
 * list. No attempts are made to handle the actual mapping from Gloss or gloss
 * to a more abstract tagset, or to some other kind of classification. Such
 * post-processing of word forms is done at a higher level.
 * 
 * 
 */
public interface MWUParsingStream extends ParsingStream {
	/**
	 * Generic copyright statement
	 * 
	 */
	static final String COPYRIGHT = 
		"\n\n" +
		"(C) Copyright Example Vendor 2003, 2012.\n\n";

	/**
	 * Creates a UniLex result element with information on
	 * a multi-word unit.
	 * 
	 * @param begin
	 *            Offset of the beginning of the token (inclusive).
	 * @param end
	 *            Offset of the end of the token (exclusive).
	 * @param type
	 *            General probability (as short) that the entry is correct.
	 * @param gloss
	 *            Gloss object of the multi-word unit.
	 * 
	 */
	void createMWU(int begin, int end, int type, Gloss gloss);
}
