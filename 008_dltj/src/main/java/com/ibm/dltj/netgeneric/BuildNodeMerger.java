/*
 * Merges a build-node tree into the net on top of an existing net node: Apply wraps the node and
 * the tree in a NetAndBuildNode and hands it to the inherited buildAndIntegrate, which returns the
 * resulting node index. The wrapper enumerates the union of both sides' transitions, recursing on
 * shared link transitions and merging payloads on shared payload transitions.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

public class BuildNodeMerger extends BuildEngine
	implements NetGeneric.ChangeEncapsulator {
	static String getCopyright() {
		return "\n\nLicensed Materials - Property of Sample Vendor Ltd.\n" +
					   "5724-Z21 ASW16ZZ\n" +
					   "(C) Copyright Sample Vendor Ltd. 2003, 2013. All Rights "
					   + "Reserved.\n" +
					   "US Government Users Restricted Rights - Use, "
					   + "duplication or\n" +
					   "disclosure restricted by GSA ADP Schedule Contract"
					   + " with Sample Vendor Ltd.\n\n";
	}
	BuildNode rroot;

	/**
	 * Create a tree modifier. The <code>rroot</code> argument is merged with the
	 * the constructed net.
	 *
	 * @param net the parent net
	 * @param rroot original root of tree for components
	 */
	BuildNodeMerger(NetGenericImpl net, BuildNode rroot) {
		super(net);
		this.rroot = rroot;
	}

	void reset(BuildNode rroot) {
		this.rroot = rroot;
	}


	/**
	 * @see NetGeneric.ChangeEncapsulator#Apply(int)
	 */
	public int Apply(int left) throws DLTException {
		// With no tree to merge, the net node is returned unchanged.
		if(rroot == null)
			return left;

		BuildNode parent = rroot;
		// -1 means there is no existing net node, so the tree is built on its own.
		if(left != -1)
			parent = new NetAndBuildNode(left, rroot);
		return buildAndIntegrate(parent);
	}




	class NetAndBuildNode extends BuildNodeBase {

		int left, next_right;
		BuildNode right;

		public NetAndBuildNode(int left, BuildNode right) {
			this.left = left;
			this.right = right;
		}

		@Override
		public BuildNode expandNode() throws DLTException {
			BuildNode r = right.expandNode();
			if(r != right)
				return new NetAndBuildNode(left, r);
			else
				return this;
		}

		@Override
		public void updateMaxIndex() throws DLTException {
			right.updateMaxIndex();
		}

		@Override
		public void startEnumeration() throws DLTException {
			right.startEnumeration();
			// depth doubles as the current transition index; the first nextTransition moves it to
			// 1, so index 0 is never visited.
			depth = 0;
			if(right.nextTransition())
				next_right = right.getIndex();
			else
				next_right = Integer.MAX_VALUE;
		}

		@Override
		public void endEnumeration() {
			depth = Integer.MIN_VALUE;
			right.endEnumeration();
		}

		public BuildNode getChild() throws DLTException {
			final int index = depth;
			int new_left = net.takeTransition(left, index, -1);
			// Right has no transition at this index, so the child is just the net's own target as
			// a fixed node.
			if(next_right > index)
				return BuildNodeBase.makeAssignedNode(new_left);

			BuildNode child = right.getChild();
			// Payload indices below the first link index are combined by the payload manipulator
			// instead of recursing.
			if(index < net.getFirstLinkIndex()) {
				return BuildNodeBase.makeAssignedNode(
					net.getPayloadManipulator(index)
							   .mergeInternal(new_left, child.getAssignedNode()));
			}
			else
				return new NetAndBuildNode(new_left, child);
		}

		public int getIndex() {
			return depth;
		}

		/**
		 * Example: net transitions 2 and 5, right transition 3: calls yield 2, then 3 (right
		 * only), then 5 after right is exhausted and next_right becomes MAX_VALUE.
		 */
		public boolean nextTransition() {
			++depth;
			if(depth > next_right) {
				if(right.nextTransition())
					next_right = right.getIndex();
				else
					next_right = Integer.MAX_VALUE;
			}
			final int shortMax = Math.min(net.getMaxIndex(), next_right);
			while(depth < shortMax) {
				if(net.transitionPresent(left, depth))
					return true;
				else
					++depth;
			}
			return (depth == next_right);
		}

		@Override
		public int hashCode() {
			return 31*right.hashCode() + left;
		}

		@Override
		public boolean equals(Object obj) {
			// Equal left and right pairs compare equal, so node_map in remapNode lets them share
			// one expanded node.
			if(!(obj instanceof NetAndBuildNode))
				return false;
			final NetAndBuildNode other = (NetAndBuildNode)obj;
			return left == other.left && right.equals(other.right);
		}

		@Override
		public java.lang.String toString() {
			java.lang.String s = '<' + java.lang.Integer.toString(left) + ',' + right.toString() + '>';
			if(assigned_node != BuildNode.NODE_UNASSIGNED)
				s += "A" + java.lang.Integer.toString(assigned_node);
			return s;
		}

	}
}
