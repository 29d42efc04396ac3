package com.ibm.dltj.fst;

/**
 * INDEX_UNASSIGNED and INDEX_DONE are both 0 and INDEX_UNMAPPED is 1; BASE_EMPTY (-1) as the first
 * base marks an empty network.
 */
public interface NetGenericReadOnly {
    /**
     * As an interface constant it is inherited by every implementing class.
     */
    public static final String COPYRIGHT = 
    "\n\n(C) Copyright Contoso Ltd. 2003, 2008.\n\n";
    
    /** For filling new nodes, this indicates that the index is unassigned. */
    static final int INDEX_UNASSIGNED = 0;

    /** For mapping node index values, used by all mapping objects. */
    static final int INDEX_UNMAPPED = 1;

    /** When referenced as an index value, indicates the value of the final index */
    static final int INDEX_DONE = 0;

    /** character value indicating an unset node */
    static final int VALUE_NOT_PRESENT = -1;     

    /** Base value of an empty network. */
    public static final int BASE_EMPTY = -1; 

    /** Return the first base index off of the root node.
     */
    public int first_base();

    /** Is the network empty.
     * @return true if the network is empty
     */
    public boolean isEmpty();

    /** Gets the minimum index that has a variance from the base list.
     * This is also guaranteed to also be the minimum index allocated for children.
     *
     * @return the minimum transition label, non-zero
     */
    public int getFirstLinkIndex();

    /** Returns the maximum index that could have a variance from the
        base array, counting both incoming and outgoing transitions.
    */
    public int getMaxIndex();

    /** Does the given base node have a transition with the given index.
     * @param node the source node to look for transitions on
     * @param n the transition to test for
     * @return true if the transition is present
     */
    public boolean transitionPresent(int /* node_index_t */ node, int /* uint32_t */ n);

    /** Follow the given transition from the given base, returning
     * the target.  Type-i error if transition does not exist.
     *
     * @param node index of the base node being tested
     * @param n index of the transiton (distance from the base)
     * @return result index of the target node
     */
    public int /* node_index_t */ transitionValue(int /* node_index_t */ node, int /* uint32_t */ n);

    /** Follow the transitions given by the iterator from the first base.
     *
     * @param iter the transition indices to follow
     *
     * @return the node reached, or VALUE_NOT_PRESENT if a transition is missing.
     */
    int getEntry(NetGeneric.IndexIterator iter);

    /** Gets the set of links sprout off of a particular node.  This is the
     * once case where we allow dynamic memory allocation for the return value
     * data.
     *
     * @param node index of base that is of concern
     * @return int array of links
     */
    public int[] gatherNodeLinks(int /* node_index_t */ node);


    /** Gets the links sprouting off of a particular node, stored in an
     * array that is passed in, where the needed length is given by
     * gatherNodeLinksCount.
     *
     * @param node index of base that is of concern
     * @param links array to be filled with labels
     * @param arrix starting offset within the array to add labels
     * @returns the number of links found
     */
    public int gatherNodeLinks(int /* node_index_t */ node, int[] links, int arrix);

    /**
     * Number of links on node; gatherNodeLinks(node, links, arrix) needs this many slots from
     * arrix onward.
     */
    int gatherNodeLinksCount(int /* node_index_t */ node);
}
