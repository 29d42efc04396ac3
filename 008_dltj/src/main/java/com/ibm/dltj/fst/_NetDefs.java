package com.ibm.dltj.fst;

/**
 * Layout of the integer node store of {@link _NetIntegerImplBase}: the node types, the fields of
 * a node record and of the stored contents, and the markers of a stored net.
 */
abstract class _NetDefs {

    /** Starts the stored net (before the size of its contents in bytes). */
    static final int FSA_SIGNATURE = 0xBABEBEEF;

    /** Ends the stored net, after its gloss collections. */
    static final int FSA_END_MARKER = 0xFAFABEBE;

    /** A node with sorted one-character transitions. */
    static final int NODE_BSEARCH = PolymorphicNode.DLT_NODE_BSEARCH;
    /** A final node without transitions. */
    static final int NODE_GLOSS = PolymorphicNode.DLT_NODE_GLOSS;
    /**
     * A final node whose one transition carries no character: it points at the node holding the
     * transitions of the words that go on past this one.
     */
    static final int NODE_PTR_GLOSS = PolymorphicNode.DLT_NODE_PTR_GLOSS;
    /** A node whose transitions carry no character: each is a path tried from the same place. */
    static final int NODE_FORK = PolymorphicNode.DLT_NODE_FORK;

    /** Fields of a node record: its type, gloss index (-1: none), number of transitions. */
    static final int REC_TYPE = 0;
    static final int REC_GLOSS = 1;
    static final int REC_NTRANS = 2;
    /** Then per transition its character and its target node. */
    static final int REC_TRANS = 3;

    /** Fields heading the stored contents: first node, contracted (0/1), number of node ids. */
    static final int CONTENTS_FIRST = 0;
    static final int CONTENTS_CONTRACTED = 1;
    static final int CONTENTS_NODES = 2;
    static final int CONTENTS_HEADER = 3;

    /** getFileFSTFormat of a net read from this store (1 is the letter tree, 3 the netgeneric). */
    static final int FST_FORMAT_INTEGER = 2;
}
