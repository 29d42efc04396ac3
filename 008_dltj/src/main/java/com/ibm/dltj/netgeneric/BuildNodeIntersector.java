package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/**
 * This build node supports intersection compositing
 * of network positions at or below two locations in the net.
 *
 */
public final class BuildNodeIntersector extends BuildNodeCompiled {
	final BuildNode left;
	final BuildNode right;
	final NetGeneric net;

	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2013.\n\n";
	}

	/**
	 * This is a utility method for building {@link BuildNodeIntersector}.
	 *
	 * @param tree1 from
	 * @param tree2 from
	 * @param n net from
	 * @return composite node
	 */
	public static BuildNode makeNodeIntersector(BuildNode tree1, BuildNode tree2, NetGeneric n) {
		// A missing side gives location -1, which BuildEngine drops as an empty link. Equal sides
		// intersect to themselves.
		if(tree1 == null || tree2 == null)
			return BuildNodeBase.makeAssignedNode(-1);
		else if(tree1.equals(tree2))
			return tree1;
		else
			return new BuildNodeIntersector(tree1, tree2, n);
	}

	/**
	 * This is a utility method for building {@link BuildNodeIntersector}.
	 *
	 * @param tree1 from
	 * @param tree2 from
	 * @param n net from
	 * @return composite node
	 */
	public static BuildNode makeNodeIntersector(NonDeterministicBuildNode tree1,
			NonDeterministicBuildNode tree2,
			NetGeneric n) {
		return new BuildNodeIntersector( NonDeterministicNodeAdapter.createAdapter(tree1, n),
			NonDeterministicNodeAdapter.createAdapter(tree2, n),
			n);
	}

	private BuildNodeIntersector(BuildNode left, BuildNode right, NetGeneric net) {
		assert(left != null && right != null);
		this.left = left;
		this.right = right;
		this.net = net;
	}

	@Override
	public BuildNode expandNode() throws DLTException{
		BuildNode l = left.expandNode();
		BuildNode r = right.expandNode();
		// Returning this when nothing expanded lets remapNode keep the instance.
		if(l == left && r == right) {
			return this;
		}
		else {
			return makeNodeIntersector( l, r, net);
		}
	}

	@Override
	public void updateMaxIndex() throws DLTException {
		left.updateMaxIndex();
		right.updateMaxIndex();
	}

	@Override
	public void startEnumeration() throws DLTException {
		enumerate(left);
		if(indices.isEmpty()) {
			// nothing to do
			super.startEnumeration();
			return;
		}

		// back-filter on left with right
		int ppos = 0;
		right.startEnumeration();
		while(ppos < indices.size() && right.nextTransition()) {
			int right_index = right.getIndex();

			for(;;) {
				if(indices.get(ppos) < right_index) {
					// remove from left
					this.indices.remove(ppos);
					this.children.remove(ppos);
					// Left is exhausted, so the remaining right transitions cannot match.
					if(ppos >= indices.size())
						break;
				}
				else {
					if(right_index == indices.get(ppos)) {
						children.set(ppos, getChild(right_index, children.get(ppos), right.getChild()));
						++ppos;
					}
					break;
				}
			}
		}
		right.endEnumeration();
		// Right is exhausted, so the leftover left entries have no match.
		while(ppos < indices.size()) {
			indices.remove(ppos);
			children.remove(ppos);
		}
		// Resets the cursor for this node's own enumeration.
		super.startEnumeration();
	}

	private BuildNode getChild(int index, BuildNode left, BuildNode right) throws DLTException {
		// Indices below the first link index carry payload and are intersected into a fixed
		// location. Higher indices lead to nested intersections.
		if(index < net.getFirstLinkIndex()) {
			int node = net.getPayloadManipulator(index)
				.intersectInternal(left.getAssignedNode(), right.getAssignedNode());
			return BuildNodeBase.makeAssignedNode( node);
		}
		return makeNodeIntersector( left, right, net);
	}

	@Override
	public String toString() {
		String s = "<" + left + '&' + right + '>';
		if(assigned_node != BuildNode.NODE_UNASSIGNED)
			s += "A" + assigned_node;
		return s;
	}

	/**
	 * Structural hash and equality let remapNode share one instance per pair.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((left == null) ? 0 : left.hashCode());
		result = prime * result + ((right == null) ? 0 : right.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		final BuildNodeIntersector other = (BuildNodeIntersector) obj;
		if(!left.equals(other.left))
			return false;
		if(!right.equals(other.right))
			return false;
		return true;
	}

}
