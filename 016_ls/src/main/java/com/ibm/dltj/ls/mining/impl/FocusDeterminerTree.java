package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.Mention;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticTreeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tree-based resolution of referents. referents holds one candidate list per mention, at the same
 * index as the mention, and the lists are narrowed in place.
 */
abstract class FocusDeterminerTree extends FocusDeterminerImpl {
	protected SemanticTreeView<GraphNode>	tree;
	/**
	 * Multiplier on maxWeight that sets the lowest weight a focus may have; read from
	 * max_weight_mult.
	 */
	protected double						MAX_WEIGHT;
	
	static String getCopyright() {
		return
			"\n\n(C) Copyright Acme Labs 2003, 2008.\n\n";
	}
	
	// first pass at resolving referents
	//	drop nodes that repeat another node of the same list or are related to one by tree.isChild
	@Override protected void disambiguate0() {
		// Removal of related nodes waits until a list has been scanned, so indices stay valid while
		// every pair is compared; a repeated node is dropped at once, leaving lower indices intact.
		ArrayList<NodeReference<GraphNode>> toRemove = new ArrayList<NodeReference<GraphNode>>();
		
		for(ArrayList<NodeReference<GraphNode>> list :referents) {
			toRemove.clear();
			for(int backward=list.size()-1; backward >= 0; backward--) {
				NodeReference<GraphNode> b = list.get(backward);
				
				for(int forward=0; forward < list.size(); forward++) {
					if(backward == forward) continue;
					
					NodeReference<GraphNode> f = list.get(forward);
					if(b.equals(f)) {
						list.remove(backward);
						break;
					}
					if(tree.isChild(b,f))
						toRemove.add(b);
				}
			}
			
			// remove the entries
			if(!toRemove.isEmpty())
				list.removeAll(toRemove);
		}
		
		// lists that share nodes are narrowed to their intersection,
		//	and the later list is replaced by the narrowed one
		for(int i=0; i < referents.size()-1; i++)
			for(int j=i+1; j < referents.size(); j++) {
				ArrayList<NodeReference<GraphNode>> lhs = referents.get(i);
				ArrayList<NodeReference<GraphNode>> rhs = referents.get(j);
				
				if(!Collections.disjoint(lhs,rhs)) {
					lhs.retainAll(rhs);
					// Both indices now refer to the same list object, so a later narrowing of one
					// also narrows the other.
					referents.set(j,lhs);
				}
			}
	}
	
	// resolve referents based on the semantic focus
	@Override protected void disambiguate1(NodeReference<GraphNode> focus) {
		// build a list of ancestors
		List<NodeReference<GraphNode>> ancestorsOfFocus = getAncestors(focus);
		
		/*
		 * loop over the list and find the referent which is most closely related to the focus
		 * 
		 * scoring is as follows:
		 * 
		 *	x = 3 + importance		the candidate is the focus
		 *	x = 2 + importance		the candidate's ancestor chain ends within the shared chain,
		 *							or lies one step below it while the focus lies at most one step below it
		 *	x = 1 + importance		the only candidate, with confidence >= 0.5, the focus at most one step
		 *							and the candidate at most two steps below the shared chain
		 * and no negative points
		 */
		for(int i=0; i < mentions.size(); i++) {
			Mention mention = mentions.get(i);
			
			// if a concept has already been found - do nothing
			if(mention.getId() != null) continue;
			
			// Starting at zero means a candidate is chosen only with a positive score; on a tie
			// the earlier candidate is kept.
			double max = 0;
			NodeReference<GraphNode> resolved = null;
			
			ArrayList<NodeReference<GraphNode>> list = referents.get(i);
			
			for(NodeReference<GraphNode> candidate :list) {
				// get ancestors of this referent
				List<NodeReference<GraphNode>> ancestorsOfMention = getAncestors(candidate);
				
				// find how far the ancestor chains of the focus and the candidate agree
				int depth;
				// depth ends as the length of the common prefix of both chains. Example: focus
				// chain [R,A,B] and candidate chain [R,A,C,D] give depth 2, focus_dist 1 and
				// mention_dist 2.
				for(depth=0; depth < Math.min(ancestorsOfFocus.size(),ancestorsOfMention.size()); depth++) {
					NodeReference<GraphNode> lhs = ancestorsOfFocus.get(depth);
					NodeReference<GraphNode> rhs = ancestorsOfMention.get(depth);
					
					if(!lhs.equals(rhs))
						break;
				}
				// set the scores
				int focus_dist   = ancestorsOfFocus.size()-depth;
				int mention_dist = ancestorsOfMention.size()-depth;
				double importance = dict.getNode(candidate).getImportance();
				double confidence = mention.getConfidence();
				
				double score = 0;
				if(focus.equals(candidate))
					score = 3 + importance;
				else if(
						(focus_dist==0 && mention_dist==1) ||
						mention_dist==0 ||
						(focus_dist==1 && mention_dist==1)
					)
					score = 2 + importance;
				else if(
						list.size()==1 &&
						confidence >= 0.5 &&
						focus_dist <= 1 &&
						mention_dist<= 2
					)
					score = 1 + importance;
				
				if(score > max) {
					max       = score;
					resolved  = candidate.clone();
				}
			}
			
			// make the choice final
			if(resolved != null) {
				// After disambiguate0 this list may be shared with another mention, which then
				// holds the same single choice.
				list.clear();
				list.add(resolved);
				mention.setId(dict.getNode(resolved).getId());
			}
		}
	}
	
	@Override protected void disambiguaten() {
		for(int i=0; i < mentions.size(); i++) {
			Mention mention = mentions.get(i);
			
			// if a concept has already been found - do nothing
			if(mention.getId() != null) continue;
			
			double max = 0;
			NodeReference<GraphNode> resolved = null;
			
			ArrayList<NodeReference<GraphNode>> list = referents.get(i);
			
			for(NodeReference<GraphNode> candidate :list) {
				double importance = dict.getNode(candidate).getImportance();
				double confidence = mention.getConfidence();
				
				double score = 0;
				// Both thresholds must hold. Among passing candidates the highest importance wins,
				// and ties keep the first.
				if(importance >= 0.5 && confidence >= 0.5)
					score = importance;
				
				if(score > max) {
					max       = score;
					resolved  = candidate.clone();
				}
			}
			
			// make the choice final
			if(resolved != null) {
				list.clear();
				list.add(resolved);
				mention.setId(dict.getNode(resolved).getId());
			}
		}
	}
	
	/**
	 * Returns a list of ancestors of <code>ptr</code>, ordered from highest to lowest.
	 * 
	 * @param ptr
	 * @return list of ancestors
	 */
	private List<NodeReference<GraphNode>> getAncestors(NodeReference<GraphNode> ptr) {
		List<NodeReference<GraphNode>> list = new ArrayList<NodeReference<GraphNode>>();
		// Reversed below so that index 0 is the topmost node; disambiguate1 compares chains as
		// common prefixes from the top down.
		NodeReferenceIterator<GraphNode> ancestorItr = tree.ancestorIterator(ptr);
		while(ancestorItr.hasNext()) list.add(ancestorItr.next());
		
		// order from highest to lowest in the tree
		Collections.reverse(list);
		
		return list;
	}
}
