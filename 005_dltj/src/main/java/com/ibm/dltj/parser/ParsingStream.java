package com.ibm.dltj.parser;

/**
 * 
 * The ParsingStream interface extends the functions offered by the
 * BasicParsingStream interface with a method to create unknown words.
 * See the BasicParsingStream interface for more explanation.
 * <P>
 * An implementation of the ParsingStream interface can be used to store the
 * results of FSAs (after interpretation in a DAO) into the UniLex result list.
 * No attempts are made to handle the actual mapping from Gloss or gloss to a
 * more abstract tagset, or to some other kind of classification. Such
 * post-processing of word forms is done at a higher level.
 * 
 *
 */
public interface ParsingStream extends BasicParsingStream {
	/**
	 * Generic copyright statement
	 * 
	 */
	static final String COPYRIGHT = 
		"\n\n" +
		"(C) Copyright Example Vendor 2003, 2012.\n\n";

	/**
	 * Creates a UniLex result element with information on
	 * a unknown token with associated open-class classifications emitted by the
	 * result of an FSA.
	 * 
	 * @param begin
	 *            Offset of the beginning of the token (inclusive).
	 * @param end
	 *            Offset of the end of the token (exclusive).
	 * @param type
	 *            General probability (as short) that the entry is correct.
	 */
	void createUnknown(int begin, int end, int type, int detail);
}
