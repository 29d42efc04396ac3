package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/**
 * Trie operations that are used only by the construction
 * of the initial compact compact-net.
 * 
 * @internal
 */
interface NetGenericFullAccess extends NetGeneric {
    
    /**
     * BASE_NO_MATCH below is -3, which differs from the -1 that NetGenericReadOnly uses for
     * BASE_EMPTY and VALUE_NOT_PRESENT. modifyNode and both addNode methods may return a base
     * other than the one passed in, so callers continue with the returned value.
     * NetGenericFactory.create hands out this type, while the four-argument NetGenericFactory.load
     * returns it only as NetGeneric.
     */
    public
    static
    final
    String
    COPYRIGHT =
            "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    
    
    /**
     * Value of the "BASE_NO_MATCH" index.
     */
    static final int BASE_NO_MATCH = -3;

    /**
     * Modify a node in the compact-net.
     * 
     * @param base   Index (into link/char) where the node exists.
     * @param c      Character for the node.
     * @param value  Value to be assigned to the node.
     * @return "base" index, maybe adjusted
     * @throws DLTException  on failure.
     */
    int modifyNode( int base, int c, int value )
        throws DLTException;
    
    /**
     * Add a new node with a (selectable) value.
     * 
     * @param links   Character transitions to be added at a new node.
     * @param values  Values to assign to new links.
     * @param base    Index (into link/char) of the parent node.
     * @return "base" index, maybe adjusted
     */
    int addNode( int [] links, int [] values, int base )
        throws DLTException;

    /**
     * Add a new node with a common value.
     * 
     * @param links  Character transitions to be added at a new node.
     * @param base   Index (into link/char) of the parent node.
     * @param value  Value to assign to all new links.
     * @return "base" index, maybe adjusted
     * @throws DLTException  on failure.
     */
    int addNode( int [] links, int base, int value )
        throws DLTException;

    /**
     * Method designed to scan across the entire set of nodes.
     * 
     * @param change    Object to encapsulate per-node changes.
     * @return Instance-specific result of the "encapsulation", i.e. "count".
     * @throws DLTException   on failure.
     */
    int forEachNode( ChangeEncapsulator change )
            throws DLTException;
    
    /**
     * Get the reference counter associated with the trie.
     * @return the reference counter.
     */
    LoopReferenceCounter getReferences();
    
    /**
     * Adapt a suggested BuildNode to an appropriate, maybe derived, implementation.
     * 
     * @param bn  Source BuildNode.
     * @return Possibly new BuildNode.
     */
    BuildNode adaptBuildNode(BuildNode bn);
    
    /**
     * How to reorganize the compact-net when said space is exhausted?
     * @return The desired "merger" callback object.
     * @internal
     */
    InPlaceMerger getInPlaceMerger();

}
