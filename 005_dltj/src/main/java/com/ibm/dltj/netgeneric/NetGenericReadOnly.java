package com.ibm.dltj.netgeneric;

/**
 * Read-only operations on transitions in a generic trie.
 * 
 * @internal
 */
public
interface
NetGenericReadOnly {
    
    /**
     * INDEX_UNASSIGNED and INDEX_DONE are both 0, and INDEX_UNMAPPED is 1. NetGenericReader
     * asserts that every transition index is at least INDEX_UNMAPPED and treats a 0 from a path
     * iterator as the end of the path. VALUE_NOT_PRESENT and BASE_EMPTY are both -1, so a -1 from
     * getEntry cannot be told apart from an empty root by value alone. Transition indices run from
     * getFirstLinkIndex() up to but not including getMaxIndex(). gatherNodeLinks(int, int[], int)
     * writes from from_index on, so the array needs room for gatherNodeLinksCount(base) more
     * entries past that point. gatherNodeLinks(int) sizes its array from that count, which costs a
     * second scan of the node.
     */
    public
    static
    final
    String
    COPYRIGHT =
            "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    

    /** "Index" value for an unassigned index. */
    public static final int INDEX_UNASSIGNED = 0;

    /** Index value for working with unmapped (0 extent) transition table cells. */
    public static final int INDEX_UNMAPPED = 1;

    /** Value for when there exists no "next" location to consider. */
    public static final int INDEX_DONE = 0;

    /**
     * Value for when a requested entry or transition is not present.
     * @internal
     */
    public static final int VALUE_NOT_PRESENT = -1;

    /** 
     * Root base value of an empty compact-net. 
     */
    public
    static final
    int BASE_EMPTY = -1;
    


    /**
     * Return the root node of this trie.
     * 
     * @return  The base index of the root node.
     * @internal    If not defined, <tt>BASE_EMPTY</tt> is returned.
     */
    public
    abstract
    int first_base();


    /** Determine whether this trie is empty. */
    public
    abstract
    boolean
    isEmpty();


    /**
     * What is the first valid link or character to consider?
     * 
     * @return  The value to be used in transition indices requiring "link >=".
     */
    public
    abstract
    int
    getFirstLinkIndex();


    /**
     * Maximum index to consider when obtaining representative links.
     * 
     * @return  The value to be used in transition indices requiring "link <".
     */
    public
    abstract
    int
    getMaxIndex();


    /**
     * Determine whether a link exists at some base for some character.
     * 
     * @param base Index (into link/char) of the parent node.
     * @param c    The forward-transition character defining the transition.
     * @return     <code>true</code> if the transition is defined.
     * @internal
     */
    public
    abstract
    boolean
    transitionPresent( int base, int c );


    /**
     * Get the link associated with some transition from a base and character.
     * 
     * @param base Index (into link/char) of the parent node.
     * @param c    The forward-transition character defining the transition.
     * @return     The link value associated with the transition.
     */
    public
    abstract
    int
    transitionValue( int base, int c );


    /**
     * Take an existing transition, or return a default when it is absent.
     * 
     * @param base Index (into link/char) of the parent node.
     * @param c    The forward-transition character defining the transition.
     * @param def  Default value to return.
     * @return     The link value associated with the transition or <em>def</em>.
     */
    public
    abstract
    int
    takeTransition( int base, int c, int def );


    /**
     * Test the presence of some multi-char(s) entry in the compact-net.
     * 
     * @param itr  Object which supplies the characters in the hypothetical path.
     * @return The "base_index" of the node, if the entry exists.
     */
    public
    abstract
    int
    getEntry( NetGeneric.IndexIterator itr );


    /**
     * Gather character transition information into an output array from some node.
     * 
     * Typically, the gatherNodeLinksCount() method is used first to determine
     * the output size.
     * 
     * @param base   Index (into link/char) of the parent node.
     * @param links  Output array for links.
     * @param from_index   The output index at which to start storing values
     * @return             The number of values stored
     * @see    #gatherNodeLinksCount(int)
     * @see    #gatherNodeLinks(int)
     */
    public
    abstract
    int
    gatherNodeLinks( int base, int [] links, int from_index );


    /**
     * Count character transitions from some node.
     * 
     * @param base   Index (into link/char) of the parent node.
     * @return Count of the occupied-trie positions for this node.
     * @see    #gatherNodeLinksCount(int)
     * @see    #gatherNodeLinks(int)
     */
    public
    abstract
    int
    gatherNodeLinksCount( int base );

    
    /**
     * Gather character transition information from some node.
     * 
     * Note that this is generally used only if the cost of sizing
     * output arrays is worse than simply creating a reallocatable
     * array (as with a <code>Vector<Integer></code> or <code>ArrayList<Integer></code>).
     * 
     * @param base   Index (into link/char) of the parent node.
     * @return Appropriately sized array of links to the node.
     * @see    #gatherNodeLinksCount(int)
     * @see    #gatherNodeLinks(int)
     */
    public
    abstract
    int[]
    gatherNodeLinks( int base );


}
