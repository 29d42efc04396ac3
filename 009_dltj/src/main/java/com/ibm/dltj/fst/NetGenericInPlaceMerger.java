/*
 * Merges the subtree at one node into the subtree at a root by building combined nodes in the net.
 * It recurses only where both nodes link to different children on the same index. loopMap memoizes
 * each pair of nodes already merged, together with its reserved site and recursion level, so
 * cycles and shared subtrees are merged once. Each finished node and its pending list go to
 * integrateNode in the base class. Every merge needs an empty loopMap, which reset provides.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Merges two branches of a net in place.
 */
class NetGenericInPlaceMerger 
					extends
						NetGenericMergerBase
					implements
						NetGeneric.ChangeEncapsulator 
	{
	
	static String getCopyright() {
		return "\n\nLicensed Materials - Property of Acme Widgets\n"
				+ "ASW16ZZ\n"
				+ "(C) Copyright Acme Widgets 2003, 2008. All Rights Reserved.\n"
				+ "US Government Users Restricted Rights - Use, duplication or\n" 
				+ "disclosure restricted by GSA ADP Schedule Contract with Acme Widgets.\n\n";
	}
	

	/**
	 * Root that Apply merges into; -1 stands for an empty net.
	 */
	int rroot;
	final HashMap<Utils.HashableIntPair, Utils.ModifiableIntPair> loopMap;

	
	NetGenericInPlaceMerger(NetGenericFullAccess src, int treeroot) {
		this(src, treeroot, null);
	}


	NetGenericInPlaceMerger(NetGenericFullAccess src,
									int treeroot,
									NetGenericMinimizer minimizer) {
		super(src, minimizer);
		rroot = treeroot;
		loopMap = new HashMap<Utils.HashableIntPair, Utils.ModifiableIntPair>();
	}

	
	void reset(int treeroot) {
		rroot = treeroot;
		loopMap.clear();
	}

	/**
	 * Merges the given root into the current root.
	 * 
	 * @throws DLTException
	 */
	public int Apply(int merging_root) throws DLTException {
		// loopMap must be cleared by reset before each merge, as mergeBranches does, because Apply
		// itself leaves it filled.
		assert (loopMap.isEmpty());
		if (merging_root == -1 || merging_root == rroot)
			return rroot;

		if (rroot == -1)
			return merging_root;
		
		NodeListPair retpair = mergeRecursion(merging_root, rroot, 0);
		return retpair.node.l;
	}

	
	public int mergeBranches(int a, int c) throws DLTException {
		reset(c);
		return Apply(a);
	}
	
	
	/**
	 * Merges two nodes, recursing into differing links.
	 * 
	 * @param a_parent
	 *            node being merged
	 * @param c_parent
	 *            node being merged into
	 * @param level
	 *            recursion depth
	 */
	final NodeListPair mergeRecursion(int a_parent, int c_parent,
			int level) throws DLTException {
		// The pair is entered before recursing, so reaching the same pair again through a cycle
		// returns the reserved site instead of recursing forever.
		Utils.HashableIntPair hidx = new Utils.HashableIntPair(c_parent, a_parent);
		Utils.ModifiableIntPair B = loopMap.get(hidx);
		if (B != null) {
			return new NodeListPair(B, null);
		}

		int maxIndex = fsa.getMaxIndex();
		int b_parent = fsa
				.reserveFitForMerge(a_parent, c_parent);
		B = new Utils.ModifiableIntPair(b_parent, level);
		loopMap.put(hidx, B);

		int rpushed = level + 1;
		List hL = null;

		// Index 0 is never visited. Below getFirstLinkIndex the cells hold integer values that the
		// manipulator merges; from there on they are links to child nodes.
		for (int i = 1; i < maxIndex; ++i) {
			boolean a_present = fsa.transitionPresent(a_parent, i);
			boolean c_present = fsa.transitionPresent(c_parent, i);
			int v = -1;

			if (a_present && !c_present) {
				v = fsa.transitionValue(a_parent, i);
			} else if (!a_present && c_present) {
				v = fsa
						.transitionValue(c_parent, i);
			} else if (a_present && c_present) {
				int a_link = fsa.transitionValue(a_parent,
						i);
				int c_link = fsa.transitionValue(c_parent,
						i);
				if (i < fsa.getFirstLinkIndex()) {
					v = fsa.getIntegerValueManipulator()
							.integerValueMergeInternal(i, a_link, c_link);
				} else if (a_link != c_link) {
					NodeListPair hp = mergeRecursion(a_link, c_link,
							level + 1);
					// rpushed starts one past this level and drops to the lowest level any child
					// reached. For example, a child at level 3 that meets a pair recorded at level
					// 1 lowers rpushed to 1.
					rpushed = Math.min(rpushed, hp.node.r);
					v = hp.node.l;
					if (hp.list != null) {
						if (hL == null)
							hL = hp.list;
						else
							hL.addAll(hp.list);
					}
				} else { // identical target, so use link
					v = a_link;
				}
			} else {
				assert (!a_present && !c_present);
				continue;
			}

			fsa.setNodeCell(b_parent, i, v);
		}

		return integrateNode(B, rpushed, level, hL);
	}

}
