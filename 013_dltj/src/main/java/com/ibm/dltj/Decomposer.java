package com.ibm.dltj;

import java.text.CharacterIterator;

/**
 * An interface to the Decomposer, that tool that decomposers words into
 * their component elements.
 */

public interface Decomposer
{
    /**
	 * A copyright string.
	 */

    static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";

    /**
     * A component filter class. Used to filter components after a decomposition.
     */

    static interface ComponentFilter
    {
        /** Signal a non-acceptable component. */

        static final int NOT_ACCEPTABLE = 0;

        /** Default acceptance. */

        static final int DEFAULT_ACCEPTANCE = 1;

        /**
         * Test acceptance for a component.
         *
         * @param component The component.
         * @return the new acceptance score.
         */

        int doFilter(Component component);
    }

    /**
     * A class for storing information about components.
     */

    static final class Component
    {
        /** The starting offset of this component. */

        public int start;

        /** The ending offset of this component. */

        public int end;

        /** The Object associated with this component. */

        public Object element;

        /** Next component. */

        public Component next;

        /** The validity of this component. */

        public Object validity;

    }

    /**
     * Decompose a character sequence in a text.
     *
     * @param start          The starting offset of the sequence.
     * @param limit          The end offset of the sequence, given with the "half open"
     *		                 model, e.g. when covering the whole text normally, the
     *		                 end offset is set to the length of the text.
     * @param text           The full text.
     * @param componentList  The object to receive the components identified.
     */

    public void decompose(int start, int limit, CharacterIterator text,
                          Object componentList);

    /**
     * Reset the decomposer.
     */

    public void reset();

    /**
     * Close  the decomposer.
     */

    public void close();

    /**
     * Store a component sequence.
     *
     * @param i               The first offset
     * @param j               The second offset
     * @param top             The component
     * @param forked          The index
     */

    void store_sequence(int i, int j, Component top, int forked);

    /**
     * Returns the number of decompositions of the original word.
     *
     * @return number of decompositions
     */

    public int numDecomp();

    /**
     * Retrieve the word involved in last decomposition.
     *
     * @return the source text
     */

    public CharacterIterator getSourceText();
}
