package com.ibm.dltj.netgeneric;

/**
 * Allocates and releases node addresses.
 */
interface NodeAllocator
    {
    /**
     * Interface fields are implicitly public, static and final, so this constant is shared by
     * every implementor.
     */
    static final String COPYRIGHT =
        "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";


    //------------------------------------------------------------------------
    // Allocates a node at the specified address.
    //------------------------------------------------------------------------
    int allocate(int addr);

    //------------------------------------------------------------------------
    // Deallocates the node at the specified address.
    //------------------------------------------------------------------------
    int deallocate(int addr);

    // Tells whether the specified address is allocated.
    boolean allocated(int addr);
    }
