package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/**
 * DLT Build Node implementation that returns the Payload subtraction of two other nodes.
 * 
 */
public final class BuildNodeSubtractor extends BuildNodeCompiled
{
	/**
	 * Copyright notice.
	 */
	static String copyright()
	{
		return "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
	}

	/**
	 * Build Node that is subtracted from.
	 */
	final BuildNode left;

	/**
	 * Build Node that is subtracted.
	 */
	final BuildNode right;

	/**
	 * Interface to net as build destination.
	 */
	final NetGeneric net;

	/**
	 * Create a build node that performs subtraction between two other nodes' payloads.
	 * 
	 * @param left
	 *          build node to be subtracted from
	 * @param right
	 *          build node to subtract
	 * @param net
	 *          layer to use for creating build networks within the node tree
	 */
	private BuildNodeSubtractor(final BuildNode left, final BuildNode right, final NetGeneric net)
	{
		assert left != null && right != null;
		this.left = left;
		this.right = right;
		this.net = net;
	}

	/**
	 * Create an expression node that performs payload subtraction between two
	 * deterministic parts of the build network.
	 * 
	 * @param left
	 *          deterministic build node to be subtracted from
	 * @param right
	 *          deterministic build node to subtract
	 * @param net
	 *          layer to use for creating build networks within the node tree
	 * @return left if right is null, an empty assigned node if left is null or equal
	 *         to right, otherwise a subtractor node.
	 */
	public static BuildNode makeNodeSubtractor(final BuildNode left, final BuildNode right, final NetGeneric net)
	{
		// A null right side subtracts nothing, so left is returned unchanged. A null left, or a
		// right equal to left, leaves nothing, which is shown by an assigned node of -1.
		if (right == null)
			return left;
		else if (left == null || left.equals(right))
			return makeAssignedNode(-1);
		else
			return new BuildNodeSubtractor(left, right, net);
	}

	/**
	 * Create an expression node that performs payload subtraction between two
	 * non-deterministic parts of the build network.
	 * 
	 * @param left
	 *          NonDeterministic Build Node to be subtracted from
	 * @param right
	 *          nondeterministic Build Node to subtract
	 * @param net
	 *          layer to use for creating build networks within the node tree
	 * @return Build Node that is a subtraction of the two adapted nodes.
	 */
	public static BuildNode makeNodeSubtractor(final NonDeterministicBuildNode left, final NonDeterministicBuildNode right,
			final NetGeneric net)
	{
		return new BuildNodeSubtractor(NonDeterministicNodeAdapter.createAdapter(left, net), NonDeterministicNodeAdapter
				.createAdapter(right, net), net);
	}

	@Override
	public BuildNode expandNode() throws DLTException
	{
		final BuildNode newleft = left.expandNode();
		final BuildNode newright = right.expandNode();
		// If neither side changed on expansion, this same node is returned, so callers can detect
		// "no change" by identity and no new node is allocated.
		if (newleft == left && newright == right) return this;
		return makeNodeSubtractor(newleft, newright, net);
	}

	@Override
	public void updateMaxIndex() throws DLTException
	{
		left.updateMaxIndex();
		right.updateMaxIndex();
	}

	@Override
	public void startEnumeration() throws DLTException
	{
		// enumerate fills indices and children from left. If left has no transitions there is
		// nothing to subtract from, so the empty enumeration is started directly.
		enumerate(left);
		if (indices.isEmpty())
		{
			super.startEnumeration();
			return;
		}
		int pos = 0;
		int subindex;
		right.startEnumeration();
		// Walk the left indices and the right transitions together, subtracting where both match
		outer: while (pos < indices.size() && right.nextTransition())
		{
			subindex = right.getIndex();
			for (;;)
			{
				if (indices.get(pos) >= subindex) break;
				if (++pos >= indices.size()) break outer;
			}
			// Only an index present on both sides has its child replaced by the subtraction of the
			// two children.
			if (subindex == indices.get(pos))
			{
				children.set(pos, getChild(subindex, children.get(pos), right.getChild()));
				pos++;
			}
		}
		// The right enumeration is closed before this node's own enumeration over the merged
		// children begins.
		right.endEnumeration();
		super.startEnumeration();
	}

	/**
	 * Generate a Build Node for the given transition based on the provided sub
	 * nodes. For link indices, we must create a subtractor.
	 * 
	 * @param index
	 *          to produce a node for
	 * @param subleft
	 *          node belonging to the same position in the left subtree
	 * @param subright
	 *          node belonging to the same position in the right subtree
	 * @return Assigned BuildNode with the subtracted payload if the index is less than the first
	 *         link index, otherwise a Subtractor node
	 */
	private BuildNode getChild(final int index, final BuildNode subleft, final BuildNode subright) throws DLTException
	{
		// Indices below the first link index carry payloads, which are subtracted at once through
		// that index's manipulator. Link indices get a nested subtractor that is only expanded
		// later.
		if (index < net.getFirstLinkIndex()) // payload index
			return makeAssignedNode(net.getPayloadManipulator(index).subtractInternal(subleft.getAssignedNode(),
					subright.getAssignedNode()));
		else
			return makeNodeSubtractor(subleft, subright, net);
	}

	@Override
	public String toString()
	{
		// Integer.MIN_VALUE means no assigned node is set, so no "A" suffix is printed.
		return "<" + left + '~' + right + '>' + (assigned_node != Integer.MIN_VALUE ? "A" + assigned_node : "");
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// The hash uses left and right only, matching equals. net does not take part in either.
		result = prime * result + ((left == null) ? 0 : left.hashCode());
		result = prime * result + ((right == null) ? 0 : right.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final BuildNodeSubtractor other = (BuildNodeSubtractor) obj;
		if (!left.equals(other.left)) return false;
		if (!right.equals(other.right)) return false;
		return true;
	}
}
