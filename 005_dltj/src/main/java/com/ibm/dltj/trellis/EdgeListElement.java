package com.ibm.dltj.trellis;

/**
 * This interface represents an edge produced by a {@link Trellis}.
 */
public interface EdgeListElement {
    /**
     * Interface fields are implicitly public, static and final, so this is one constant shared by
     * every implementation.
     */
    static String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";

    /**
     * Returns this edge's start position in the input sequence.
     *
     * @return the index within the input sequence that this edge starts at.
     */
    public int getStartIndex();

    /**
     * Returns this edge's end position in the input sequence.
     *
     * @return the index within the input sequence that this edge ends at.
     */
    public int getEndIndex();

    /**
     * Returns an object representing the linguistic units covered by this edge.
     *
     * @return the gloss associated with this edge.
     */
    public Object getGloss();

    /**
     * Returns the payload associated with this edge.
     *
     * @return the payload associated with this edge.
     */
    public Object getPayload();

    /**
     * Returns the edge that follows this edge.
     *
     * @return the next edge.
     */
    public EdgeListElement getNext();
}
