package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;

/**
 * The LemmaParsingStream interface provides methods to create annotated result
 * elements. Conceptually, such an annotated result is a lemma associated with a
 * span in the input text, where the span is defined by its begin and end offset
 * in the input text.
 * <p>
 * The appropriate way to populate a parsing stream would be to call the
 * method to create one or more lemmas, and then call endLemma().
 * 
 */
public interface LemmaParsingStream extends ParsingStream {
	/**
	 * Generic copyright statement
	 * 
	 */
	static final String COPYRIGHT = 
		"\n\n" +
		"(C) Copyright Example Vendor 2003, 2012.\n\n";

	/**
	 * Creates a UniLex result element with information on
	 * a simple token (e.g a normal word). Note that 
	 * in this context, a word is not necessarily a word
	 * composed of letters. Other token types, like email
	 * addresses, URLS, etc. would also be returned as TYPE_STDLPI
	 * from UniLex.
	 * 
	 * @param begin
	 *            Offset of the beginning of the token (inclusive).
	 * @param end
	 *            Offset of the end of the token (exclusive).
	 * @param type
	 *            General probability (as short) that the entry is correct.
	 * @param lPI
	 *            Lemma 
	 * @param gloss
	 *            Gloss object of the lemma.
	 * 
	 */
	void createStd(int begin, int end, int type, String lPI, Gloss gloss);

	/**
	 * Closes a lemma that has been added to the parsing stream.
	 */
	void endLemma();
}
