package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

/**
 * Interface for those subclasses which provide full access to the data structure, specifically
 * those needed to build an automaton: adding and removing nodes and links at any desired point.
 */
interface NetGenericFullAccess extends NetGeneric {
	
	public static final String COPYRIGHT = "\n\n(C) Copyright Acme Widgets 2003, 2008.\n\n";


	
	/**
	 * Base value marking that no match exists.
	 */
	static final int BASE_NO_MATCH = -3;			

	
	/**
	 * Write index and destination into the cell of node Base.
	 * 
	 * @param Base
	 * @param index
	 * @param dest
	 */
	void setNodeCell(int Base, int index, int dest);

	/**
	 * Set the link of node Base at the given index.
	 * 
	 * @param Base
	 * @param index
	 * @param dest
	 */
	void setOrFree(int Base, int index, int dest);

	/**
	 * Reserve a fit site for a node fitted together from nodes A and B.
	 * 
	 * @param a_start
	 *            node A
	 * @param b_start
	 *            node B
	 * @return l-value for the site found
	 */
	int reserveFitForMerge(int a_start, int b_start);

	/**
	 * Reserve a fit site for a copy of node Q.
	 * 
	 * @param Q
	 *            Internal pointer of node to be copied
	 * @param qparent
	 *            l-value of parent of Q
	 * @param parent_min_cell
	 * @return l-value for Q site found
	 */
	int reserveFitForCopy(int Q, int qparent, int parent_min_cell);

	/**
	 * Reserve a fit site for node to be created from the
	 * transitions
	 * 
	 * @param transitions
	 *            transitions of the node
	 * @param ntransitions
	 *            number of transitions
	 * @return l-value for node found
	 */
	int reserveFitForTrans(int transitions[], int ntransitions);

	/**
	 * Replace the link at <strong>dest_index</strong> of
	 * <strong>source_index</strong> with <strong>dest_link</strong>.
	 * 
	 * @param source_index
	 * @param dest_index
	 * @param dest_link
	 * @return the resulting node
	 */
	int modifyNode(int source_index, int dest_index, int dest_link)
			throws DLTException;

	/**
	 * Add one word. <strong>Input</strong> is the sequence of integers
	 * representing characters. <strong>IntegerValues</strong> is the array of
	 * integer values describing the value associated with the terminal node.
	 * If there is already a word with the same characters, the new set of
	 * integer values is merged into the existing value.
	 */
	int addNode(int Input[], int IntegerValues[], int IntegerValuesLen)
			throws DLTException;

	/**
	 * Add a node that isn't already reached by a link.
	 * 
	 * @param base
	 * @return l-value
	 */
	int attachNonloopingNode(int base);



	/**
	 * 
	 * @param base
	 * @param r_hi
	 * @param r_lo
	 * @return l-value
	 */
	int addNode(int base[], int r_hi, int r_lo)
			throws DLTException;

	/**
	 * 
	 * @return the maximum l-value containing a node.
	 */
	int getLastBase();

	/**
	 * @return the reference counter of the net
	 */
	LoopReferenceCounter getReferences();

	/**
	 * Delete the node, masking it back out of the net, without touching the
	 * match map.
	 */
	void deleteNodeNoMapRef(int base);

	/**
	 * A node deleted with deleteNodeNoMapRef stays in the match map until it is removed with
	 * removeNodeFromMatchMap.
	 */
	void addNodeToMatchMap(int base);

	/**
	 * Pairs with addNodeToMatchMap, so that findNodeMatch never returns a node whose links are
	 * about to change.
	 */
	void removeNodeFromMatchMap(int base);

	/**
	 * Look for a node with identical links to the given base.
	 * 
	 * @param base
	 *            node to be considered.
	 * @return new value for given node.
	 */
	int findNodeMatch(int base);

	/**
	 * Reference the children of the node <strong>base_start</strong>.
	 * 
	 * @param base_start
	 *            base of parent node
	 */
	void addNodeReferences(int base_start);

	void checkNodeHistory(int base);


	/**
	 * Set the integer value manipulator.
	 */
	NetGeneric.IntegerValueManipulator setIntegerValueManipulator(NetGeneric.IntegerValueManipulator intval);
}
