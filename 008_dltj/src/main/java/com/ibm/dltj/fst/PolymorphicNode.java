package com.ibm.dltj.fst;

/**
 * A interface used by programmers to access the concept behind a vng state
 * node. This interface is ultimately implemented by one of the specific node
 * types.
 */

public interface PolymorphicNode  extends Node  {
    static String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    /**
     * getType returns one of these codes, 1 to 9. Interface fields are implicitly public, static
     * and final, so these are shared constants.
     */
    static int DLT_NODE_LSEARCH = 1;
    static int DLT_NODE_BSEARCH = 2;
    static int DLT_NODE_TABLE = 3;
    static int DLT_NODE_CHAIN = 4;
    static int DLT_NODE_GLOSS = 5;
    static int DLT_NODE_PTR_GLOSS = 6;
    static int DLT_NODE_T_TABLE = 7;
    static int DLT_NODE_FORK = 8;
    /**
     * UNDEF marks a node holding the first node of a modification rather than one used for lookup.
     */
    static int DLT_NODE_UNDEF = 9;

    /**
     * Get the type of this node. The type value is one of the fields.
     * <ul>
     *   <li><tt>DLT_NODE_LSEARCH</tt> : look up based on a linear search of the indicies
     *   <li><tt>DLT_NODE_BSEARCH</tt> : look up based on a binary search of the indicies
     *   <li><tt>DLT_NODE_TABLE</tt> : look up based on a complete table at each node
     *   <li><tt>DLT_NODE_CHAIN</tt> : look up based on a chain of indicies
     *   <li><tt>DLT_NODE_GLOSS</tt> : a gloss node holding the entire gloss
     *   <li><tt>DLT_NODE_PTR_GLOSS</tt> : a gloss node storing a pointer to the gloss
     *       (from the original lexicon usually)
     *   <li><tt>DLT_NODE_T_TABLE</tt> : look up based on a sorted table at each node
     *   <li><tt>DLT_NODE_FORK</tt> : look up based on a linear search of the
     *         indicies follow by a linear search of subnodes
     *   <li><tt>DLT_NODE_UNDEF</tt> : a node holding the first node of a modification
     * </ul>
     */
    int getType ( );
}
