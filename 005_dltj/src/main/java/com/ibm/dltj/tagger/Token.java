package com.ibm.dltj.tagger;

/**
 * One tagged word: its text, a gloss of type G and a tag of type T.
 */
public interface Token<G,T> {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";

    /**
     * Gets the word expression of this token.
     *
     * @return word expression
     */
    String getText();

    /**
     * Gets the gloss object of this token.
     *
     * @return gloss
     */
    G getGloss();

    /**
     * Gets the tag object of this token.
     *
     * @return tag
     */
    T getTag();
}
