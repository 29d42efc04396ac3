/*
 * Immutable pair of a node reference and its score, returned as a focus; the reference is kept as
 * passed in, not cloned.
 */
package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.Focus;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;

class FocusImpl implements Focus {
	private NodeReference<GraphNode>	ptr;
	private double						score;
	
	static String getCopyright() {
		return
			"\n\n(C) Copyright Acme Labs 2003, 2008.\n\n";
	}
	
	public FocusImpl(NodeReference<GraphNode> ptr,double score) {
		this.ptr   = ptr;
		this.score = score;
	}
	
	public NodeReference<GraphNode> getPtr() {
		return ptr;
	}
	
	public double getScore() {
		return score;
	}
}
