package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;

/**
 * Interface that is called by the parsing engine to handle higher level
 * components of the lexical tokenizer when the tokenizer is configured to
 * return the classification codes and provide multi-word units.
 */
public interface ClassificationMWUParsingStream extends
		ClassificationParsingStream {
	
    /**
     * The copyright notice.
     */
    static final String COPYRIGHT =
      "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
    
	/**
	 * This method creates a dictionary defined token in the stream of type 
     * Multi-Word Unit
	 * 
	 * @param id
	 *            The id of the token.
	 * @param begin
	 *            The begin index of the token.
	 * @param end
	 *            The end index of the token.
	 * @param gloss
	 *            The gloss of the multi-word unit.
	 */
	public void createMWU(int id, int begin, int end, Gloss gloss);
}
