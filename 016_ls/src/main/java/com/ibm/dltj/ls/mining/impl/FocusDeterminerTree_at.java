/*
 * Picks a focus by walking down the semantic tree from its root, each step entering the heaviest
 * tallied child that is not already resolved. The walk ends at the deepest node it reaches, which
 * is reported with a fixed score of 1.0, or with no focus if the walk never leaves the root.
 */
package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.Focus;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

class FocusDeterminerTree_at extends FocusDeterminerTree_ea {
	static String getCopyright() {
		return
			"\n\n(C) Copyright Acme Labs 2003, 2008.\n\n";
	}
	
	@Override protected Focus findFocus(final Set<NodeReference<GraphNode>> resolved) {
		return recurse(resolved,tree.root());
	}
	
	private Focus recurse(final Set<NodeReference<GraphNode>> resolved,NodeReference<GraphNode> pivot) {
		// sort children
		ArrayList<Focus> children = new ArrayList<Focus>();
		
		NodeReferenceIterator<GraphNode> childrenItr = tree.childIterator(pivot);
		while(childrenItr.hasNext()) {
			NodeReference<GraphNode> ptr = childrenItr.next();
			FocusNodeTally childNodeTally = tallyMap.get(ptr);
			if(childNodeTally != null)
				children.add(new FocusImpl(ptr,childNodeTally.getWeight()));
		}
		
		Collections.sort(
			children,
			new Comparator<Focus>() {
				public int compare(Focus o1, Focus o2) {
					return Double.compare(o2.getScore(),o1.getScore());
				}
			}
		);
		
		// try to resolve the children
		double last;
		// Children are tried heaviest first and maxWeight only grows; with MAX_WEIGHT 0.5 and
		// maxWeight 4, a child weighing 3 passes the 2.0 cut, and if it is already resolved, a
		// next child of 1.5 ends the loop and the pivot itself becomes the focus.
		for(Focus focus :children) {
			last = focus.getScore();
			
			if(focus.getScore() > maxWeight)
				maxWeight = last;
			
			// reject this node if its weight is too low
			if(last < MAX_WEIGHT*maxWeight)
				break;
			
			// descend into the first child that has not been selected yet
			if(!resolved.contains(focus.getPtr()))
				return recurse(resolved,focus.getPtr());
		}
		
		return (pivot==null || pivot.equals(tree.root()))
					? null
					: new FocusImpl(pivot,1.0);
	}
}
