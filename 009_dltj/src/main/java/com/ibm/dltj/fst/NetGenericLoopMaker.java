/*
 * Closes loops in a net by copying the subtree below a loop base. At each node whose loop set at
 * index 1 contains the current loop number, it merges the loop base into that node and removes the
 * number from the set. Loop sets are indices into a SetIndex, and the LoopIVManip wrapper handles
 * index 1 through that SetIndex while forwarding every other index to the net's own manipulator.
 * attach_map memoizes copied nodes. Every node entered there holds one extra reference, which
 * attachLoopEnds releases once the new root is known.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.SetIndex;
import com.ibm.dltj.util.Utils;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetGenericLoopMaker
						extends
							NetGenericInPlaceMerger
						{
	
	/**
	 * Loop nest sets referenced by the loop set values at index 1.
	 */
	final SetIndex loop_nests;

	/**
	 * Reference counter obtained from the net, used to pin visited nodes during a copy.
	 */
	final LoopReferenceCounter ref;

	final NetGeneric.IntegerValueManipulator ivmanip;

	
	/**
	 * Base of the loop currently being attached.
	 */
	int loop_base;

	
	/**
	 * Maps visited nodes to their copies.
	 */
	final Map<Integer,Utils.ModifiableIntPair> attach_map;

	
	int loop_id;

	
	

	private NetGenericLoopMaker(NetGenericFullAccess dest,
								SetIndex nests) {
		super(dest, -1, null);
		ivmanip = new LoopIVManip(
								dest.getIntegerValueManipulator(),
								nests);
		loop_nests = nests;
		ref = fsa.getReferences();
		attach_map = new HashMap<Integer, Utils.ModifiableIntPair>();
	}

	
	static String getCopyright() {
		return
				"\n\n(C) Copyright Acme Widgets 2003, 2008.\n\n";
	}
	
	
	NetGeneric.IntegerValueManipulator getIntegerValueManipulator() {
		return ivmanip;
	}

	
	
	NetGenericLoopMaker(NetGenericFullAccess net_start) {
		this(net_start, new SetIndex());
	}

	
	/**
	 * @param loop_num
	 * @return loop nest set containing only the given loop number
	 */
	int allocateLoopNest(int loop_num) {
		// Returns the SetIndex index of the set holding only loop_num, built by adding it to
		// SetIndex.EMPTYSET.
		return loop_nests.add(SetIndex.EMPTYSET, loop_num);
	}




	/**
	 * Copies the net below loop_base, merging the loop base into every node
	 * whose loop set contains loop_id and removing loop_id from it.
	 * 
	 * @param loop_base
	 * @param loop_id
	 * 
	 * @return new root
	 * @throws DLTException
	 */
	int attachLoopEnds(int loop_base, int loop_id) throws DLTException {
		this.loop_base = loop_base;
		this.loop_id = loop_id;
		NodeListPair retpair = makeLoopRecursion(loop_base, 0);
		int new_root = retpair.node.l;
		
		// Each key in attach_map received exactly one addReference during the recursion, so this
		// loop releases them all while keeping new_root alive.
		for ( Integer hkey : attach_map.keySet() )
			ref.removeReferenceKeeping(-1, hkey, new_root);

		attach_map.clear();
		return new_root;
	}




	/**
	 * Copies a node and its children, attaching the loop base where the
	 * current loop ends.
	 * 
	 * @param a_parent
	 *            node to be copied
	 * @param ntransitions
	 *            recursion depth
	 */
	final NodeListPair makeLoopRecursion(int a_parent, int ntransitions)
			throws DLTException {
		Utils.ModifiableIntPair B = attach_map.get(a_parent);
		if (B != null) {
			return new NodeListPair(B, null);
		}
		
		int loop_x = -1;
		// Nodes without a loop set use -1, which is passed to contains unchanged.
		if ( fsa.transitionPresent(a_parent, 1) )
			loop_x = fsa.transitionValue(a_parent, 1);
		if ( loop_nests.contains(loop_x, loop_id) ) {

			// mergeBranches resets the inherited merge state to loop_base, so each merge here is
			// independent of attach_map.
			int merged = mergeBranches(a_parent, loop_base);
			ref.addReference(-1, merged);

			// The extra reference keeps merged alive while modifyNode replaces its loop set with
			// one lacking loop_id. The reference is then dropped while keep is kept.
			int setloop = fsa.transitionValue(merged, 1);
			int keep = loop_nests.remove(setloop, loop_id);
			keep = fsa.modifyNode(merged, 1, keep);
			ref.removeReferenceKeeping(-1, merged, keep);
			int prune = keep;

			// When the edited node differs from the original, the original is mapped to the same
			// pair as its replacement, so later visits to either node share one copy.
			if ( prune != a_parent ) {
				Utils.ModifiableIntPair altvalue = attach_map.get(prune);
				if (altvalue != null) {
					// the replacement node was already handled
					ref.addReference(-1, a_parent);
					attach_map.put(a_parent, altvalue);
					return new NodeListPair(altvalue, null);
				}
				B = new Utils.ModifiableIntPair(prune, ntransitions);
				ref.addReference(-1, a_parent);
				attach_map.put(a_parent, B);
				a_parent = prune;
			} else {
				B = new Utils.ModifiableIntPair(a_parent, ntransitions);
			}
		} else {
			B = new Utils.ModifiableIntPair(a_parent, ntransitions);
		}

		ref.addReference(-1, a_parent);
		attach_map.put(a_parent, B);
		int maxIndex = fsa.getMaxIndex();
		int r_parent = fsa
				.reserveFitForCopy(a_parent, -1, -1);
		// Set after the map entry is made and before any recursion, so a cycle back to this node
		// returns a pair whose l is already the copy's site.
		B.l = r_parent;
		int rpushed = ntransitions + 1;
		List hL = null;

		for (int i = 1; i < maxIndex; ++i) {
			if ( !fsa.transitionPresent(a_parent, i) )
				continue;

			int a_link = fsa.transitionValue(a_parent, i);
			int v = a_link;
			if (i < fsa.getFirstLinkIndex()) {
				// Value cells are referenced again for the copy, except that LoopIVManip returns
				// index 1 unchanged without counting it.
				v = ivmanip
						.referenceIntegerValue(i, a_link);
			} else {
				NodeListPair hp = makeLoopRecursion(a_link,
						ntransitions + 1);
				rpushed = Math.min(rpushed, hp.node.r);
				v = hp.node.l;
				if (hp.list != null) {
					if (hL == null)
						hL = hp.list;
					else
						hL.addAll(hp.list);
				}
			}

			fsa.setNodeCell(r_parent, i, v);
		}

		return integrateNode(B, rpushed, ntransitions, hL);
	}
	
	
	
	
	
	static final class LoopIVManip implements NetGeneric.IntegerValueManipulator {
		final NetGeneric.IntegerValueManipulator manip;
		final SetIndex loopNests;
		
		LoopIVManip(NetGeneric.IntegerValueManipulator from,
				SetIndex processor) {
			manip = from;
			loopNests = processor;
		}
		
		/**
		 * Index 1 holds a loop set index rather than a counted value, so it is neither referenced
		 * nor dereferenced.
		 */
		public int referenceIntegerValue(int index, int oldValue) {
			if ( index == 1 )
				return oldValue;
			return manip.referenceIntegerValue(index, oldValue);
		}
	
		public void dereferenceIntegerValue(int index, int oldValue) {
			if ( index != 1 )
				manip.dereferenceIntegerValue(index, oldValue);
		}
	
		public int integerValueMergeInternal(int index, int a, int b)
				throws DLTException {
			if ( index == 1 )
				return loopNests.merge(a, b);
			return manip.integerValueMergeInternal(index, a, b);
		}
	
		public Object getObject(int index, int value) throws DLTException {
			if ( index == 1 )
				return loopNests.getSet(value);
			return manip.getObject(index, value);
		}
	
		/**
		 * For index 1, val2 is a BitSet.
		 */
		public int integerValueMerge(int index, int a, Object val2)
				throws DLTException {
			// The cast throws ClassCastException if val2 at index 1 is not a BitSet.
			if ( index == 1 )
				return loopNests.merge(a, (BitSet) val2);
			return manip.integerValueMerge(index, a, val2);
		}
	
		public String getName(int index) {
			if ( index == 1 )
				return "loopset";
			return manip.getName(index);
		}
	}
	

}
