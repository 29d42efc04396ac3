package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;

/**
 * This createStd overloads the inherited GlossCollection form with one Gloss plus a lemma string,
 * so implementers must supply both methods.
 */
public interface LemmaParsingStream extends ParsingStream {

    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";

    /**
     * Create a lemma expression (i.e. an Std entry with a lemmatized replace string) in this stream
     * 
     * @param begin             index of first character in the segment
     * @param end               index of first character past the segment
     * @param probability
     * @param lemma             lemma replace string
     * @param gc                gloss, an object containing index into lookup vocab
     */
    public void createStd(int begin, int end, int probability, String lemma, Gloss gc);

    /**
     * Signal that current lemma (sentence) is done.
     */
    public void endLemma();
}
