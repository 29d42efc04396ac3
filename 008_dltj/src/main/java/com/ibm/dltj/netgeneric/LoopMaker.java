package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.SetIndex;


/**
 * Turns paths into loops. Index 1 of each node holds a loop nest set id, and the nodes whose set
 * contains the current loop id get the loop base merged in.
 */
public class LoopMaker
						extends
							InPlaceMerger
						{
	
	/**
	 * Loop nest sets referenced by the loop set values at index 1.
	 */
	final SetIndex loop_nests;

	final LoopReferenceCounter ref;

	/**
	 * Merges the loop base into loop ends; separate from this engine, which is busy
	 * building the copy while the merges run.
	 */
	final InPlaceMerger end_merger;

	
	/**
	 * Base of the loop currently being attached.
	 */
	int loop_base;

	
	int loop_id;

	
	

	private LoopMaker(NetGenericImpl dest,
								SetIndex nests) {
		super(dest, -1);
		loop_nests = nests;
		ref = net.getReferences();
		end_merger = new InPlaceMerger(dest, -1);
	}

	
	static String getCopyright() {
		return
				"\n\n(C) Copyright Acme Widgets 2003, 2008.\n\n";
	}
	
	
	/**
	 * The manipulator of the loop set values at index 1.
	 */
	PayloadManipulator getPayloadManipulator() {
		return loop_nests;
	}

	
	
	LoopMaker(NetGenericImpl net_start) {
		this(net_start, new SetIndex());
	}

	
	/**
	 * @param loop_num
	 * @return loop nest set containing only the given loop number
	 */
	int allocateLoopNest(int loop_num) {
		// Returns the id of a set holding loop_num alone.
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
		return attachTrail(loop_base, loop_base, loop_id);
	}


	/**
	 * Copies the net below root, merging trail_base into every node whose loop
	 * set (index 1) contains loop_id and removing loop_id from that set.
	 *
	 * @return the new root
	 */
	int attachTrail(int root, int trail_base, int loop_id) throws DLTException {
		if (root == -1)
			return -1;
		this.loop_base = trail_base;
		this.loop_id = loop_id;
		return buildAndIntegrate(new LoopNode(root));
	}


	/**
	 * The copy of a node of the net, with the trail attached where the
	 * current loop ends.
	 */
	final class LoopNode extends BuildNodeBase {
		/** The node copied. */
		final int a_parent;
		/** The node whose transitions the copy takes. */
		int source = NODE_UNASSIGNED;

		LoopNode(int a_parent) {
			this.a_parent = a_parent;
		}

		/**
		 * The node whose transitions the copy takes, found once. A staged net
		 * resumes enumerations without starting them again.
		 */
		private int source() throws DLTException {
			if (source != NODE_UNASSIGNED)
				return source;
			source = a_parent;
			int loop_x = -1;
			if ( net.transitionPresent(a_parent, 1) )
				loop_x = net.transitionValue(a_parent, 1);
			if ( loop_nests.contains(loop_x, loop_id) ) {
				// Merge the loop base in, then drop loop_id from the merged node's set, so the
				// loop end is not attached again when the copy is walked.
				int merged = end_merger.mergeBranches(a_parent, loop_base);
				int setloop = net.transitionValue(merged, 1);
				int keep = loop_nests.remove(setloop, loop_id);
				source = net.modifyNode(merged, 1, keep);
			}
			return source;
		}

		@Override
		public void startEnumeration() throws DLTException {
			depth = 0;
			source();
		}

		@Override
		public boolean nextTransition() {
			int max = net.getMaxIndex();
			while (++depth < max) {
				if (net.transitionPresent(source, depth))
					return true;
			}
			return false;
		}

		@Override
		public int getIndex() {
			return depth;
		}

		@Override
		public BuildNode getChild() {
			int link = net.transitionValue(source, depth);
			if (depth < net.getFirstLinkIndex())
				return makeAssignedNode(link);
			return new LoopNode(link);
		}

		@Override
		public int hashCode() {
			return a_parent;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof LoopNode && ((LoopNode) o).a_parent == a_parent;
		}
	}

}
