package com.ibm.dltj.parser;

import com.ibm.dltj.classificationcodeslist.WordClasses;

/**
 * 
 * The ClassificationParsingStream interface extends the functions offered 
 * by the BasicParsingStream interface with a method to create unknown words, 
 * likely to be NE. See the BasicParsingStream interface for more explanation.
 * 
 * An implementation of the ClassificationParsingStream interface can be used to
 * store the results of FSAs, such as NER/NEX FSAs (after interpretation in 
 * a DAO), into the UniLex result list. No attempts are made to handle the actual
 * mapping from List of FSA classes to a general tagset for UIP. Such interpretation of 
 * word forms is done by the DAO at a higher level.
 * 
 *
 */
public interface ClassificationParsingStream extends BasicParsingStream {
	/**
	 * Generic copyright statement
	 * 
	 */
	static final String COPYRIGHT = 
		"\n\n" +
		"(C) Copyright Example Vendor 2003, 2012.\n\n";
		
	/**
	 * Creates a UniLex result element with information on
	 * a unknown token with associated open-class classifications emitted 
	 * by the result of an FSA. 
	 * 
	 * @param begin
	 *            Offset of the beginning of the token (inclusive).
	 * @param end
	 *            Offset of the end of the token (exclusive).
	 * @param type
	 *            General probability (as short) that the entry is correct.
	 * @param list
	 *            List of characteristic word classes.
	 * 
	 */
	void createUnknown(int begin, int end, int type, WordClasses list);
}
