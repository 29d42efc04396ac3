package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.IntArray;

import java.util.ArrayList;

/**
 * Helper class for implementing composited BuildNodes, this caches the node's
 * "children" in an index/child array.
 *
 */
public class BuildNodeCompiled extends BuildNodeBase {
	/** The cached transition indices. */
	IntArray indices = new IntArray();
	/** The list of children (maybe assigned nodes) */
	ArrayList<BuildNode> children = new ArrayList<BuildNode>();

	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2013.\n\n";
	}

	/**
	 * Appends the parent's transitions to the cache in enumeration order and returns the cached
	 * count.
	 */
	final int enumerate(BuildNode parent) throws DLTException {
		parent.startEnumeration();
		while(parent.nextTransition()) {
			indices.add(parent.getIndex());
			children.add(parent.getChild());
		}
		parent.endEnumeration();
		return indices.size();
	}

	/**
	 * Return the cached child of the currently marked transition.
	 *
	 * @return child node
	 * @throws DLTException
	 */
	@Override
	public BuildNode getChild() throws DLTException {
		// depth is the cursor, and it is 0 after the first nextTransition.
		return children.get(depth);
	}


	@Override
	public int getIndex() {
		return indices.get(depth);
	}

	public boolean nextTransition() {
		return (++depth < indices.size());
	}
}
