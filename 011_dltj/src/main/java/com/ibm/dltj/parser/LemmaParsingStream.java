package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;

/**
 * Interface that is called by the parsing engine to handle higher level
 * components of the lexical tokenizer.
 *  <P>
 *This is the basic parsing stream that is used for lemmatization and glossing engines.
 */
public interface LemmaParsingStream
		extends ParsingStream
		{

    /**
     * The copyright notice.
     */
    static final String COPYRIGHT =
      "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
    
	/**
	 * This method creates a dictionary defined TOKEN in the stream.
	 * Note that a dictionary defined token is anything that we accept as
	 * input and which has been identified as having a defined glossbase entry,
	 * whether that is a true standard basic form entry, a wildcard entry, or
	 * a classification code.
	 * @param id The id of the token.
	 * @param begin The begin index of the token.
	 * @param end  The end index of the token.
	 * @param lemma lemma of the token
	 * @param gloss The gloss entry.
	 */
	public void createStd(int id, int begin, int end, String lemma,Gloss gloss);

	/**
	 * Signals the end of the lemmatization process
	 *
	 */
	public void endLemma();
	
}
