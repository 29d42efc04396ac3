/*
 * Declares node allocation: allocate is given a maximum label index, deallocate frees a node, and
 * allocated tests whether a node is allocated.
 */
package com.ibm.dltj.fst;

interface NodeAllocator {
    public static final String COPYRIGHT = 
    "\n\n(C) Copyright Contoso Ltd. 2003, 2008.\n\n";
    
    int /* node_index_t */ allocate(int /* uint32_t */ max_label_index);

    int /* uint32_t */ deallocate(int node);

    boolean allocated(int /* node_index_t */ node);
}
