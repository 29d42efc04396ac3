package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

/** A generic deterministic finite-state structure, in general consisting of a 
 *  set of one or more nets. 
 */
interface NetGenericFullAccess extends NetGeneric
{
    /** Our copyright marker. */
    static final String COPYRIGHT =
        "\n\n(C) Copyright Acme Lexica 2003, 2008.\n\n";

    /** Base value indicating that no match exists. */
    static final int BASE_NO_MATCH  = -3;


    /* ************************ MUTATOR METHODS *********************** */
    
    /** Set the net cell at the indicated node and index to the given value. 
     *  The index is expected to be valid and in the range [0,maxindex).  This 
     *  is for low-level bit-wise modification.  No link checking is performed. 
	 */
    void setNodeCell(int nodea, int index, int value);
    
	/** Consider the current stored value at the indicated net element and 
	 *  reset it to the indicated value only if it has not already been 
	 *  established. 
	 */
    void setOrFree(int nodea, int index, int value);
    
    /** Reserve space for a node that will hold the union of the outgoing 
     *  transitions of the two passed nodes. 
     *  @param nodea  The index of the first node in the net to use as a 
     *                source for the merge. 
     *  @param nodeb  The index of the second node. 
     *  @return  The base of the reserved node. 
     */
    int reserveFitForMerge(int nodea, int nodeb);

    /** Reserve space for a copy of the indicated node's outgoing transition 
     *  set.  The reserved block is NOT attached. 
     *  @param lbase  The base of the node to be copied.
     *  @param ubase  The initial offset of admission to the fit-finder. 
     *  @param lextent  The past-end value for the admissable interval. 
     */
    int reserveFitForCopy(int lbase, int ubase, int lextent) ;
	
	/** Reserve space for a node with the indicated set of transition indices. 
     *  @param list  A simple array of the indices to be included in the node
     *               cell pattern. 
     *  @param nlist  The number of indices specified by previous arg.
	 *  @return  The base of the reserved region in net memory. 
	 */
	int reserveFitForTrans(int[] list, int nlist) 
	;

    
    
    /** Modify the indicated transition of a node.  A modification never 
     *  rewrites the original node in place. 
     *  @param net0  The node to be modified.
     *  @param index  The outgoing transition to change. 
     *  @param value  The transition value after the change has been made. 
     */
    int modifyNode(int net0, int index, int value) throws DLTException;

    /**
     * While propagating a single change into a loop, make sure no changes
     * pull the recursion out of the adapted loop.
     */
    int attachNonloopingNode(int net);    
    
    /** Add a node with the given transition indices and values. */
    int addNode(int[] index_array,  int[] value_array, int size) throws DLTException;

    
    /** Similar to <code>addNode()</code>, but which does not take an array 
     *  of values.
     */
    int addNode(int[] index_array, int size, int value) throws DLTException;
    
    
    /* ************************* ACCESS METHODS *********************** */
    
    /** Return the current maximum value stored as a base value in this net.
     *  No special indication is offered for inactive net cells. 
     */
    int getLastBase();
    
    /** Access the reference counts object maintained with a usable net.  This
     *  is exposed for field manipulation from package-level classes. 
    */
    LoopReferenceCounter getReferences();
    
    
    void deleteNodeNoMapRef(int node);
    
    void addNodeToMatchMap(int node);
    
    void removeNodeFromMatchMap(int node);
    
    /** Find a node that is structurally equivalent to the candidate node. */
    int findNodeMatch(int node);
    
    /** Add the outgoing references of the passed node to the appropriate 
     *  link and reference sums. 
     */
    void addNodeReferences(int net);
    
    void checkNodeHistory(int index);

}
