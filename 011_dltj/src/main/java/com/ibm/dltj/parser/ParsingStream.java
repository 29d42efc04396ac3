package com.ibm.dltj.parser;

/**
 * Interface that is called by the parsing engine to handle higher level
 * components of the lexical tokenizer.  This is the highest level of
 * information that is available from the tokenizer.
 */
public interface ParsingStream extends BasicParsingStream {

	/**
	 * The copyright notice.
	 */
    static final String COPYRIGHT =
      "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
    /**
     * This method creates a token.  Unknown tokens are passed to this function
     * as a range of characters.
     * @param id The token id used to uniquely identify the token.
     * @param begin The begin index of the token.
     * @param end The final index of the token.
     * @param result A RBBICategory tokenization type.
     * @see com.ibm.dltj.parser.RBBICategory
     */
    public void createUnknown(int id, int begin, int end, int result);
}
