package com.ibm.dltj.uima_annotator.lex_analysis.generic;

import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.langware.annotator.Copyright;

/**
 * Extension of {@link AnnotateContext} for use in the {@link LexDictAnnotator}.
 */
@Copyright("\n\n(C) Copyright Example Company 2006, 2012.\n\n")
@SuppressWarnings("nls")
public interface AnnotateExContext extends AnnotateContext {

    /**
     * Reset the known token boundaries.
     */
    void resetTokenBoundaries();

    /**
     * Set the boundaries for the token to annotate.
     *
     * @param begin
     *            begin
     * @param end
     *            end
     * @param sofa
     *            sofa
     * @param lemmaString
     *            lemma value for the surface form term
     */
    void setTokenBoundaries(int begin, int end, int sofa, String lemmaString);

    /**
     * Sets the lemma of a token to a given FS.
     *
     * @param tokenFSAddr
     *            the token.
     * @param lemmaFSAddr
     *            The lemma to apply.
     */
    void addLemmaFS(int tokenFSAddr,
                    int lemmaFSAddr);

    /**
     * Return the UIMA FS address of the current topmost FS.
     *
     * @return the UIMA FS address of the top-most FS.
     */
    int getTopFSAddr();
}
