package com.ibm.dltj.parser;

import com.ibm.dltj.classificationcodeslist.WordClasses;

/**
 * Interface that is called by the parsing engine to handle higher level
 * components of the lexical tokenizer when the tokenizer is configured
 * to return the classification codes gloss.
 */
public interface ClassificationParsingStream extends BasicParsingStream{
	
    /**
     * The copyright notice.
     */
    static final String COPYRIGHT =
      "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
    
	/**
	 * This method creates a token in the stream.  Unknown tokens should be
	 * passed to this function as a range of characters.
	 * @param id The token id used to uniquely identify the token.
	 * @param begin The begin index of the token.
	 * @param end The final index of the token.
	 * @param wordClasses The classification codes of the token.
	 */
	public void createUnknown(int id, int begin, int end, WordClasses wordClasses);
	
}
