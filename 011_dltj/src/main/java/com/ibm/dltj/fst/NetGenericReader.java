package com.ibm.dltj.fst;

/** Read-only facade on a network, reading data from the NetCompact_Table
 * backing store.
 */

final
class NetGenericReader implements NetGenericReadOnly {
    public static final String COPYRIGHT = 
    "\n\n(C) Copyright Contoso Ltd. 2003, 2008.\n\n";
      
    /**
     * Backing store; each node's cells live in this one table at base plus label.
     */
    final NetCompact_Table table;
    final int max_index;
    final int first_link_index;
    int first_base;

    static final int INDEX_UNMAPPED = 1;

    static final int INDEX_DONE = 0;

    NetGenericReader(NetCompact_Table table, int max_index,
    final int first_link_index, int first_base) {
        this.table = table;
        this.max_index = max_index;
        this.first_link_index = first_link_index;
        this.first_base = first_base;
    }

    /**
     * first_base is the only field that can change after construction.
     */
    void updateFirstBase(int first_base) {
        this.first_base = first_base;
    }

    @Override
    public final int getFirstLinkIndex() {
        return this.first_link_index;
    }

    @Override
    public final int getMaxIndex() {
        return this.max_index;
    }

    public final int getSize() {
        return table.getSize();
    }

    /** Returns the highest base value for which a full node fits
     * into the table.
     * 
     * @return last possible index where a transition can start
     */
    public final int getLastBase() {
        // Bases beyond this leave no room for a full node. Example: size 1000 and max index 300
        // give 700.
        return getSize()-getMaxIndex();
    }

    @Override
    public final boolean transitionPresent(int node, int n) {
        // A max_index of -1 disables the upper bound check.
        assert(n >= 1 && 
            (this.max_index == -1 || n < this.max_index));
        // Nodes share the table, so the cell at node+n belongs to this node only when its stored
        // char equals n. Example: node 100, label 5 checks cell 105 for char 5.
        return table.getChar(node+n) == n;
    }

    /** Follow the given transition from the given base, returning
        the target.  Type-i error if transition does not exist.

    @param node index of the base node being tested
    @param n index of the transiton (distance from the base)
    @return result index of the target node
    */
    @Override
    public final int transitionValue(int node, int n) {
        assert(transitionPresent(node, n));
        return table.getLink(node+n);
    }

    /** Follow the transitions given by the iterator from the first base.
     *
     * @param iter the transition indices to follow
     *
     * @return the node reached, or VALUE_NOT_PRESENT if a transition is missing.
     */
    @Override
    public final int getEntry (final NetGeneric.IndexIterator iter) {
        int /* node_index_t */ x = first_base;
        int /* uint32_t */ n;
        // Labels at or above first_link_index are followed as links; the first lower label ends
        // the walk, and if nonzero it is followed as one last step.
        for (n = iter.first(); n >= this.first_link_index; n = iter.next()) {
            if (!transitionPresent(x, n)) {
                return VALUE_NOT_PRESENT;
            }
            x = transitionValue(x, n);
        }
        if (n != 0) {
            if (!transitionPresent(x, n)) {
                return VALUE_NOT_PRESENT;
            } else {
                x = transitionValue(x, n);
            }
        }
        return x;
    }


    /** Gets the links sprouting off of a particular node, stored in an
     * array that is passed in.
     *
     * @param node index of base that is of concern
     * @param links array to be filled with offsets
     * @param arrix starting offset within the array to add labels
     * @returns the number of links found
     */
    @Override
    public final int /* node_index_t */ gatherNodeLinks   (final int /* node_index_t */ node, 
    final int /** offset_t */ links[], 
    final int /** offset_t */ arrix) {
        // Labels go in from arrix on; the array needs room for gatherNodeLinksCount more entries.
        int /* node_index_t */ ix = arrix;
        {
            final int /* node_index_t */ max_index = this.max_index;
            for (int /* node_index_t */ ix_index = this.first_link_index; 
            ix_index < max_index; 
            ix_index++) {
                if (transitionPresent(node, ix_index)) {
                    links[ix++] = ix_index;
                }
            }
        }

        return ix-arrix;
    }

    /** Gets the number of links sprouting off of a particular node.
     *
     * @param node index of base that is of concern
     * @returns size of the required array
     */
    @Override
    public final int gatherNodeLinksCount(final int /* node_index_t */ node) {
        int num = 0;
       {
            final int /* node_index_t */ max_index = this.max_index;
            for (int /* node_index_t */ ix_index = this.first_link_index; 
            ix_index < max_index; 
            ix_index++) {
                if (transitionPresent(node, ix_index)) {
                    num++;
                }
            }
        }

       return num;
    }

    /** Gets the set of links sprout off of a particular node.  This is the
     * once case where we allow dynamic memory allocation for the return value
     * data.
     *
     * @param node index of base that is of concern
     * @return int array of links
     */
    @Override
    public final int /** offset_t */ [] gatherNodeLinks /* node_index_t */ (final int node) {
        // Two passes: count first, then fill an exactly sized array.
        int /* offset_t */ links[] =
        new int [gatherNodeLinksCount(/* node_index_t */ (node))];
        gatherNodeLinks(/* node_index_t */ (node), links, 0);

        return links;
    }

    public int first_base() {
        return this.first_base;
    }
        
    public boolean isEmpty() {
        return this.first_base == BASE_EMPTY;
    }

    
    static Class classForName(String tmpClass) {
        try {
            try {
                return Class.forName(tmpClass);
            } catch (ClassNotFoundException e) {
                // A missing class is reported as NoClassDefFoundError with the original exception
                // as cause.
                throw (Error) (new java.lang.NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * Erasure makes the cast unchecked, so any Throwable, checked or not, is thrown unchanged with
     * no throws clause; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
