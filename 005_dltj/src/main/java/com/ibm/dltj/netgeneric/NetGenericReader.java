package com.ibm.dltj.netgeneric;

/**
 * Look at the "read-only" operations on a trie.
 * 
 * @internal
 */
final class NetGenericReader implements NetGenericReadOnly {

    public
    static
    final
    String
    COPYRIGHT =
            "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    

    /** Index value for working with unmapped (0 extent) transition table cells. */
    static final int INDEX_UNMAPPED = 1;

    /** Value for when there exists no "next" location to consider. */
    static final int INDEX_DONE = 0;


    /**
     * Table which defines the trie:   the transitions.
     * 
     * The character / link values.
     */
    final TransitionTable table;

    /**
     * @see #getMaxIndex()
     */
    final int max_index;

    /**
     * @see #getFirstLinkIndex()
     */
    final int first_link_index;

    /**
     * The "first_base()" value; may be changed through updateFirstBase().
     */
    int first_base;


    /** 
     * Initializing value for subclass constructors. 
     * 
     * @param table   The table storing the compact-net transitions.
     * @param max_index   Usually, the "last possible link".
     * @param first_link_index Usually, the first "real trie" link value.
     * @param first_base The first trie node to consider for a particular compact-net.
     */
    NetGenericReader( final TransitionTable table, final int max_index, final int first_link_index, final int first_base ) {
        this.table = table;
        this.max_index = max_index;
        this.first_link_index = first_link_index;

        this.first_base = first_base;
    }

    /**
     * Allow the "first_base" value to change.
     * 
     * This is needed for changing the "root" of a trie due to a shift of the
     * trie in memory.
     * 
     * @param new_first_base   The new value for the trie's first_base reference.
     */
    void updateFirstBase( int new_first_base ) {
        // first_base is the only field that changes after construction.
        first_base = new_first_base;
    }

    /** {@inheritDoc} */
    final public int getFirstLinkIndex() {
        return( first_link_index );
    }

    /** {@inheritDoc} */
    final public int getMaxIndex() {
        return( max_index );
    }


    /**
     * Return the number of positions occupied by a constructed compact-net.
     * 
     * @return  The size of the transition table.
     */
    final public int getSize() {
        return( table.getSize() );
    }

    /**
     * Determine the highest base index for the completed trie.
     * 
     * @return The highest trie node position considered when building the compact-net.
     */
    final public int getLastBase() {
        // With base at most size minus max index, base + c stays below size for every c under max
        // index. For example, size 1000 and max index 256 give 744, and 744 + 255 = 999.
        return( getSize() - getMaxIndex() );
    }


    /** {@inheritDoc} */
    final 
    public boolean
    transitionPresent( final int base, final int c ) {

        // c must be at least INDEX_UNMAPPED (1) and below max_index. A max_index of -1 lifts the
        // upper limit. This is checked only when assertions are enabled.
        assert c >= INDEX_UNMAPPED && (max_index == -1 || c < max_index);
        // The cell at base + c holds this node's transition only if it stores c itself. Any other
        // stored character means the transition is absent.
        return( table.getChar( base + c ) == c );
    }

    /** {@inheritDoc} */
    final
    public int transitionValue( final int base, final int c ) {
        assert transitionPresent( base, c );

        return( table.getLink( base + c ) );
    }

    /** {@inheritDoc} */
    final public int takeTransition( final int base, final int c, final int def ) {

        assert c >= INDEX_UNMAPPED && (max_index == -1 || c < max_index);

        /* Only take the link if the character matches. */
        final int match = table.getChar( base + c );
        final int link  = table.getLink( base + c );
        return( match == c
                ? link
                : def
                );
    }

    /** {@inheritDoc} */
    final public int getEntry( final NetGeneric.IndexIterator itr ) {

        int current_base = first_base;
        int character = itr.first();

        while( character >= first_link_index ) {

            // A missing step yields VALUE_NOT_PRESENT (-1) at once.
            if( ! transitionPresent( current_base, character ) )
                return( VALUE_NOT_PRESENT );

            current_base = transitionValue( current_base, character );

            character = itr.next();
        }
        // An INDEX_DONE (0) ends the path at the node reached so far.
        if( character == INDEX_DONE )
            return( current_base );

        // Any other value below first_link_index is followed as one final transition.
        if( ! transitionPresent( current_base, character ) )
            return( VALUE_NOT_PRESENT );
        current_base = transitionValue( current_base, character );

        return( current_base );         
    }

    /** {@inheritDoc} */
    final public int gatherNodeLinks( final int base, final int[] links, final int from_index ) {

        final int stop = max_index;
        int or = from_index;

        // If max_index is -1 and first_link_index is at least -1, nothing is gathered.
        for( int i = first_link_index; i < stop; ++i ) {

            // links needs room from from_index on, or the write throws
            // ArrayIndexOutOfBoundsException.
            if( transitionPresent( base, i ) )
                links[ or++ ] = i;
        }
        return( or - from_index );
    }

    /** {@inheritDoc} */
    final public int gatherNodeLinksCount( final int base ) {

        int count = 0;
        for( int i = first_link_index, stop = max_index; i < stop; ++i ) {
            count += transitionPresent( base, i )
                ? 1
                : 0;
        }
        return( count );
    }

    /** {@inheritDoc} */
    final public int[] gatherNodeLinks( final int base ) {

        final int [] out = new int[ gatherNodeLinksCount( base ) ];
        gatherNodeLinks( base, out, 0 );
        return( out );
    }

    public int first_base() {
        return first_base;
    }

    public boolean isEmpty() {
        return first_base == NetGenericReadOnly.BASE_EMPTY;
    }
}
