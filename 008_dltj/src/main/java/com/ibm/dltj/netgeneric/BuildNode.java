package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/**
 * Interface a build node needs to conform to, for {@link BuildEngine} to
 * merge node graphs into networks.
 *
 */
public interface BuildNode {
	final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2013.\n\n";

	/**
	 * Equals Integer.MIN_VALUE. BuildEngine also reads a depth of this value as not yet visited.
	 */
	static final int NODE_UNASSIGNED = 0x80000000;
	/**
	 * Equals Integer.MAX_VALUE, so a finalized depth never lowers a minimum of depths.
	 */
	final static int DEPTH_FINALIZED = 0x7fffffff;

	/** return node or NODE_UNASSIGNED */
	int getAssignedNode();

	/** update assigned node */
	void setAssignedNode(int a);

	/** Return depth/look-up-index into running tables */
	int getDepth();

	/** update depth/look-up-index */
	void setDepth(int i);

	/** mark enumeration process at this index */
	int markEnumeration();

	/** return to given index */
	void resumeEnumeration(int i);

	/** is this node is finalized? */
	boolean isFinalized();

	/** finalize this node */
	void setFinalized();

	/**
	 * BuildEngine calls this before each enumeration of the node.
	 */
	void updateMaxIndex() throws DLTException;

	/**
	 * Start enumeration of "children" of this build node. Step through the
	 * "children" with {@link #nextTransition nextTransition()} and
	 * {@link #getChild getChild}. Indicate you are done with
	 * {@link #endEnumeration}.
	 *
	 * @throws DLTException
	 */
	void startEnumeration() throws DLTException;

	/**
	 * Indicate done enumerating a node set. This corresponds to a prior
	 * call to {@link #startEnumeration startEnumeration()}.
	 *
	 */
	void endEnumeration();

	/**
	 * Advance to next transition in the enumerated "children" of this node;
	 * return true if this transition exists.
	 *
	 * @return true if transition hit
	 */
	boolean nextTransition();

	/**
	 * Get index of current transition in enumerated "children".
	 *
	 * @return index
	 */
	int getIndex();

	/**
	 * Get "child" of current transition in enumerated "children".
	 *
	 * @return child node
	 * @throws DLTException
	 */
	BuildNode getChild() throws DLTException;

	/**
	 * Return a tree equivalent expansion of the current tree rooted at this
	 * node in its state when this is called.
	 *
	 * @return expanded node
	 * @throws DLTException
	 */
	BuildNode expandNode() throws DLTException;
}
