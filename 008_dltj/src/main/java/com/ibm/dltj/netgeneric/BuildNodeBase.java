package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/**
 * Abstract Build Node utility class, including implementation of wrapper class
 * for assigned nodes for use in testing equality and hashing other nodes.
 *
 */
public abstract class BuildNodeBase implements BuildNode {
	/**
	 * Starts at NODE_UNASSIGNED's value so that a new node reads as unvisited. The field is also
	 * the enumeration cursor.
	 */
	protected int depth = Integer.MIN_VALUE;
	int assigned_node = BuildNode.NODE_UNASSIGNED;

	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2013.\n\n";
	}

	public int getAssignedNode() {
		return assigned_node;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int i) {
		this.depth = i;
	}

	public void setAssignedNode(int a) {
		this.assigned_node = a;
	}

	public BuildNode getChild() throws DLTException {
		return null;
	}

	public int getIndex() {
		return 0;
	}

	public boolean nextTransition() {
		return false;
	}

	public void updateMaxIndex() throws DLTException {
	}

	public void startEnumeration() throws DLTException {
		// Cursor before the first transition.
		depth = -1;
	}

	public void endEnumeration() {
		// Resets depth to unvisited, so any depth or finalized mark must be set again after
		// enumerating.
		depth = Integer.MIN_VALUE;
	}

	@Override
	public java.lang.String toString() {
		return "A" + assigned_node;
	}

	public BuildNode expandNode() throws DLTException {
		return this;
	}

	/**
	 * Return an assigned location. Helper function for testing and searching nodes.
	 *
	 * @param i assigned location
	 * @return assigned build node instance
	 */
	protected static BuildNode makeAssignedNode(final int i) {
		return new AssignedBuildNode(i);
	}

	/**
	 * The saved cursor is just the depth value.
	 */
	public int markEnumeration() {
		return depth;
	}

	public void resumeEnumeration(int i) {
		depth = i;
	}

	public boolean isFinalized() {
		return depth == DEPTH_FINALIZED;
	}

	public void setFinalized() {
		depth = DEPTH_FINALIZED;
	}

	/**
	 * This Build Node class represents a fixed location in the net. Network location
	 * builders may create and use these for testing and merging trees.
	 *
	 *
	 */
	static class AssignedBuildNode extends BuildNodeBase {
		/**
		 * Construct a node with no "children" but fixed assigned location.
		 *
		 * @param pos assigned location
		 */
		AssignedBuildNode(int pos) {
			this.assigned_node = pos;
			// A finalized depth keeps BuildEngine from walking into this node.
			this.depth = DEPTH_FINALIZED;
		}

		@Override
		public boolean equals(Object o) {
			// Equal to any finalized node at the same location.
			if(o instanceof AssignedBuildNode) {
				return (((AssignedBuildNode)o).assigned_node == assigned_node);
			}
			else if(o instanceof BuildNode) {
				BuildNode n = (BuildNode)o;
				return (n.isFinalized() && n.getAssignedNode() == this.assigned_node);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return assigned_node;
		}

	}
}
