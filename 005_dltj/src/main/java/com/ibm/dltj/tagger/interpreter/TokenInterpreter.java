package com.ibm.dltj.tagger.interpreter;

/**
 * Interprets tokenized texts for taggers. 
 * 
 * @param <T> the generic type of the tags 
 */
public interface TokenInterpreter<T> {
    /**
     * Translates a token at a given position in an input text buffer to a tag.
     * 
     * @param in A buffered text.
     * @param start The start of the token in the input buffer.
     * @param end The end (exclusive) of the token in the input buffer.
     * 
     * @return An instance of a Tag.
     */
    T toTag(CharSequence in, int start, int end);

    /**
     * Constructs a tag using a predetermined feature set.
     * 
     * @param in A buffered text.
     * @param start the start position of the token in the buffer.
     * @param end the end position (exclusive) of the token in the buffer.
     * @param type the word class of the token.
     * @param ident the identifier of the token.
     * @param flags the feature values for the token.
     * @param n the number of feature values in {@code flags}.
     * @param dict a flag that allows a compound tag for capitalized words.
     * 
     * @return the constructed tag.
     */
    T toTag(CharSequence in, int start, int end, int type, int ident, int[] flags, int n, boolean dict);

    /**
     * Returned by getCopyright in each implementation in this package.
     */
    static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
}
