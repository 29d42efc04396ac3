package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The job of the build engine is to build new nets from a build node rooting
 * a graph of build nodes. To do this, it walks the graph of build nodes,
 * builds new nodes and attaches them to the net.
 *
 */
public class BuildEngine {
	/**
	 * Layout of one frame of the int work stack. Each frame takes STACK_MUL slots, so frame
	 * offsets are multiples of 4, and they double as visit depths of nodes.
	 */
	static final int OFFSET_CHILD_INDEX = 0;
	static final int OFFSET_NODE_PTR = 1;
	static final int OFFSET_BACKTRACK_POS = 2;
	static final int OFFSET_CURRENT_DEPTH = 3;
	static final int STACK_MUL = 4;

	static final int INITIAL_SIZE = 32;
	static final int ALLOC_CHUNK = 256;

	/**
	 * The net into which new nodes are integrated
	 */
	final NetGenericImpl net;

	/**
	 * Mapping from released build nodes to new (expanded) build nodes.
	 */
	Map<BuildNode, BuildNode> node_map = null;

	/**
	 * A stack of "children" build nodes (siblings from the input) for the
	 * work stack.
	 */
	BuildNode[] node_stack;

	/**
	 * Transition indices parallel to <code>node_stack</code>. The slot just
	 * before a node's children holds the end position of those children,
	 * while <code>node_stack</code> holds the parent node in that slot.
	 */
	int[] index_stack;

	/**
	 * Members of the loop being minimized. While minimizing, a member's depth holds its index in
	 * this list.
	 */
	List<MinimizerNode> minimizerList;

	/**
	 * Amount to multiply number entries by to get the appropriate table size.
	 */
	static final int HASH_FACTOR = 3;

	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2013.\n\n";
	}

	/**
	 * Create a build engine.
	 *
	 * @param net the net to build for
	 */
	public BuildEngine(NetGenericImpl net)
	{
		this.net = net;
	}

	/**
	 * Build and integrate nodes from the root of a build tree.
	 *
	 * @param root parent build node
	 * @return root node index
	 * @throws DLTException
	 */
	public int buildAndIntegrate(BuildNode root) throws DLTException {
		// buildNode keeps at least getMaxIndex free slots past its write position and grows these
		// arrays when short.
		int initial_size = INITIAL_SIZE + net.getMaxIndex();
		int[] stack = new int[initial_size];
		node_stack = new BuildNode[initial_size];
		index_stack = new int[initial_size];
		net.ensureModifyStarted();
		node_map = new HashMap<BuildNode, BuildNode>();

		BuildNode parent = remapNode(root);

		int depth = 0;
		// Slot 0 is the root's sentinel, so its children start at 1. The root is read back from
		// node_stack[0] at the end.
		int stack_ptr = 1;
		int stack_frame = 0;
		// -1 means no parent frame; backtracking stops there.
		int stack_depth = -1;
		int pos = stack_ptr - 1;
		int latest_stack_end = STACK_MUL;
		// A lowest reachable frame above the current one means no link back has been found yet.
		int depth_least = latest_stack_end;
		int index_base = buildNode(parent, stack_ptr);
		// The next node's children start one past this node's children. The skipped slot becomes
		// that node's sentinel.
		int old_index_base = index_base + 1;
		BuildNode next;

		// Depth is set only after buildNode, since enumeration reuses the depth field and
		// endEnumeration resets it.
		parent.setDepth(depth);

		for(;;) {
			if(++pos < index_base) {
				next = node_stack[pos];
				int next_depth = next.getDepth();
				// Unvisited: save where to resume, push a frame and build the child's children
				// above the current span.
				if(next_depth == BuildNode.NODE_UNASSIGNED) {
					stack[stack_frame + OFFSET_CHILD_INDEX] = pos;
					stack[stack_frame + OFFSET_NODE_PTR] = stack_ptr;
					stack[stack_frame + OFFSET_BACKTRACK_POS] = stack_depth;
					stack[stack_frame + OFFSET_CURRENT_DEPTH] = depth_least;
					stack_depth = stack_frame;
					stack_frame = latest_stack_end;
					stack_ptr = old_index_base;
					pos = stack_ptr - 1;
					stack = Utils.assureIntArrayRoom(stack,
							latest_stack_end + STACK_MUL, ALLOC_CHUNK);
					latest_stack_end += STACK_MUL;

					// build next
					index_base = buildNode(next, stack_ptr);
					old_index_base = index_base + 1;
					next.setDepth(stack_frame);
					depth_least = latest_stack_end;
				}  else {
					// Already visited. A finalized depth is Integer.MAX_VALUE, so it never lowers
					// depth_least.
					depth_least = Math.min( depth_least, next_depth);
				}
				continue;
			}

			// back-track
			if(depth_least == stack_frame) {
				integrateLoop(stack_ptr, removeEmptyLinks(stack_ptr, old_index_base));
				latest_stack_end = stack_frame;
				old_index_base = stack_ptr;
			}
			else if(depth_least > stack_frame) {
				removeEmptyLinks(stack_ptr, old_index_base);
				integrateNonLooping(stack_ptr);
				assert latest_stack_end == stack_frame + STACK_MUL;
				latest_stack_end = stack_frame;
				old_index_base = stack_ptr;
			}

			if(stack_depth == -1)
				break;

			stack_frame = stack_depth;
			stack_ptr = stack[stack_frame + OFFSET_NODE_PTR];
			pos = stack[stack_frame + OFFSET_CHILD_INDEX];
			stack_depth = stack[stack_frame + OFFSET_BACKTRACK_POS];
			// Passes the lowest reachable frame up to the parent, as in Tarjan's strongly
			// connected components walk.
			depth_least = Math.min(depth_least, stack[stack_frame
					+ OFFSET_CURRENT_DEPTH]);

			next = node_stack[stack_ptr - 1];
			// The parent's end of children is read back from its sentinel.
			index_base = index_stack[stack_ptr - 1];
		}

		next = node_stack[0];
		node_stack = null;
		index_stack = null;
		node_map = null;
		return next.getAssignedNode();
	}

	/**
	 * Compacts each node span in [pos_start, pos_end), drops children assigned -1 and rewrites
	 * each sentinel's end. Returns the new end, again one past the last span. Example: sentinel at
	 * 4 with end 8, child 6 assigned -1, pos_end 9: children 5 and 7 move to 5 and 6, the sentinel
	 * end becomes 7, and 8 is returned.
	 */
	private int removeEmptyLinks(final int pos_start, final int pos_end) {
		int outpos = pos_start;
		int pos = pos_start;
		while(pos < pos_end) {
			final int last_pos = index_stack[pos - 1];
			final int out_last_pos = outpos;
			int pos0 = pos;
			for(; pos0 < last_pos; pos0++) {
				if(node_stack[pos0].getAssignedNode() != -1) {
					node_stack[outpos] = node_stack[pos0];
					index_stack[outpos] = index_stack[pos0];
					outpos++;
				}
			}
			index_stack[out_last_pos - 1] = outpos;
			// Carries the next span's sentinel node down; its end is rewritten on the next pass.
			node_stack[outpos] = node_stack[pos0];
			outpos++;
			pos = last_pos + 1;
		}
		assert pos == pos_end;
		return outpos;
	}

	/**
	 * Writes the node's children and indices from pos on, then stores the node and the end
	 * position in the pos - 1 sentinel, so pos must be at least 1. Returns the end.
	 */
	private int buildNode(BuildNode node, int pos) throws DLTException {
		int output_pos = pos;
		node.updateMaxIndex();
		node.startEnumeration();
		while(node.nextTransition()) {
			if(node_stack.length < output_pos + net.getMaxIndex()) {
				index_stack = Utils.assureIntArrayRoom(index_stack,
						output_pos + net.getMaxIndex(), ALLOC_CHUNK);
				BuildNode[] bnode = new BuildNode[
					output_pos + net.getMaxIndex() + ALLOC_CHUNK];
				System.arraycopy(node_stack, 0, bnode, 0, node_stack.length);
				node_stack = bnode;
			}
			BuildNode child = remapNode(node.getChild());
			node_stack[output_pos] = child;
			index_stack[output_pos] = node.getIndex();
			++output_pos;
		}
		node.endEnumeration();

		// store count in sentinel with ptr to me
		node_stack[pos - 1] = node;
		index_stack[pos - 1] = output_pos;

		return output_pos;
	}

	/**
	 * Assigned nodes pass through. Others are canonicalized through node_map so that equal nodes
	 * share one instance, since visit state lives on the instance.
	 */
	private BuildNode remapNode(BuildNode old_node) throws DLTException {
		if(old_node.getAssignedNode() != BuildNode.NODE_UNASSIGNED)
			return old_node;
		BuildNode node = node_map.get(old_node);
		if(node == null) {
			// key = updated version of node
			// value = updated version specialized and ready for list minimization
			BuildNode specialized_node = old_node.expandNode();
			// The expansion is also keyed under itself, so a later equal expansion resolves to the
			// same instance.
			if(specialized_node != old_node) {
				BuildNode i = node_map.get(specialized_node);
				if(i == null)
					node_map.put(specialized_node, specialized_node);
				else
					specialized_node = i;
			}
			node_map.put(old_node, specialized_node);
			node = specialized_node;
		}
		return node;
	}

	/**
	 * Try to merge the current build graph (with current node <code>pos - 1</code>)
	 * with the net starting at node <code>start_node_copy</code>. Returns
	 * true if successful. Note that this may set the assigned node and depth
	 * fields of nodes in the build tree.
	 *
	 * @param pos span to try loop copy for
	 * @param end_of_children span to try loop copy for
	 * @param start_node_copy start point in net or -1 for self-loops
	 * @param depth marker stored in the depth of visited nodes
	 * @return true if successful
	 */
	private boolean tryLoopCopy(int pos, int end_of_children,
			final int start_node_copy, final int depth) {
		/* Loop over all location information to see that they match */
		BuildNode parent = node_stack[pos - 1];
		// The first span's sentinel takes the candidate start node.
		parent.setAssignedNode(start_node_copy);
		parent.setDepth(depth);
		int node_start;
		for(node_start = pos; node_start < end_of_children; ) {
			parent = node_stack[node_start - 1];
			int node_copy = parent.getAssignedNode();
			assert node_copy != BuildNode.NODE_UNASSIGNED;
			assert parent.getDepth() == depth;
			int node_end = index_stack[node_start - 1];

			// Index 0 is never checked. Any index from 1 below getMaxIndex that has no build child
			// must also be absent in the net node.
			int expected_index = 1;
			final int maxIndex = net.getMaxIndex();
			int pos1;
			for(pos1 = node_start; pos1 < node_end; ++pos1) {
				for(; expected_index < index_stack[pos1]; ++expected_index) {
					if(net.transitionPresent(node_copy, expected_index)) {
						return false;
					}
				}
				BuildNode childnode = node_stack[pos1];
				int start_node_check = net.takeTransition(node_copy,
						index_stack[pos1], -1);
				// A node already mapped in this attempt, or a finalized one, must agree. Others
				// are mapped tentatively, and the depth marker keeps values left by a failed
				// attempt from counting.
				if(childnode.getDepth() == depth || childnode.isFinalized()) {
					if(childnode.getAssignedNode() != start_node_check)
						return false;
				}
				else {
					childnode.setDepth(depth);
					childnode.setAssignedNode(start_node_check);
				}
				++expected_index;
			}
			for(; expected_index < maxIndex; ++expected_index) {
				if(net.transitionPresent(node_copy, expected_index)) {
					return false;
				}
			}

			// Skips the end slot, which is the next span's sentinel.
			node_start = node_end + 1;
		}
		return true;
	}

	/**
	 * Refines classes until they are stable. Each round groups nodes by indices and target
	 * classes, and it stops when no node changes class. The map is rebuilt each round because keys
	 * hash by their targets' classes.
	 */
	private void separateClasses() {
		// starting configuration: one_equivalence class

		HashMap<MinimizerNode, MinimizerNode> hash = new HashMap<MinimizerNode, MinimizerNode>(
				(HASH_FACTOR * minimizerList.size()) + 1, 1f / HASH_FACTOR);
		for(;;) {
			boolean need_split_classes = false;
			for(MinimizerNode n : minimizerList) {
				MinimizerNode class_node = hash.get(n);
				if(class_node == null) {
					// The first node met with a signature becomes its class, so list order decides
					// representatives.
					hash.put(n, n);
					class_node = n;
				}
				n.new_class_node = class_node;
				need_split_classes = need_split_classes || (class_node != n.class_node);
			}

			if(!need_split_classes)
				break;
			for(MinimizerNode n : minimizerList) {
				n.class_node = n.new_class_node;
			}

			hash.clear();
		}
	}

	/**
	 * Add the node loop term between <code>pos_start</code> (inclusive) and
	 * <code>pos_end</code> (exclusive) to the net. Creates the self references
	 * in the net's reference counter.
	 *
	 * @param pos_start span to try loop copy for
	 * @param pos_end span to try loop copy for
	 */
	private void minimizeAndIntegrateLoop(int pos_start, int pos_end)
		throws DLTException {
		/* Collect the nodes of the loop */
		minimizerList = new ArrayList<MinimizerNode>();

		int pos = pos_start;
		while(pos < pos_end) {
			BuildNode n = node_stack[pos - 1];
			assert !n.isFinalized();
			// Unassigning marks loop members and clears tentative values left by tryLoopCopy.
			n.setDepth(minimizerList.size());
			n.setAssignedNode(BuildNode.NODE_UNASSIGNED);
			MinimizerNode mn = new MinimizerNode(pos);
			minimizerList.add(mn);
			pos = index_stack[pos - 1] + 1;
		}

		// Starts from a single class.
		MinimizerNode class_node = minimizerList.get(0);
		for(MinimizerNode i : minimizerList) {
			i.class_node = class_node;
		}

		separateClasses();

		LoopReferenceCounter crossRefs = net.getReferences();
		BuildNode sibling = minimizerList.get(0).getNode();
		assert minimizerList.get(0).class_node == minimizerList.get(0);

		int number_of_duplicates = 0;
		// A representative precedes its duplicates in the list, so its net node is already
		// reserved when they copy it.
		for(MinimizerNode i : minimizerList) {
			if(i == i.class_node) {
				int node = net.reserveFitForTrans(index_stack, i.node_pos,
						index_stack[i.node_pos - 1]);
				i.getNode().setAssignedNode(node);
				crossRefs.createSelfReference(node, sibling.getAssignedNode());
			}
			else {
				int n = i.class_node.getNode().getAssignedNode();
				i.getNode().setAssignedNode(n);
				++number_of_duplicates;
			}
		}

		// Transitions are written only after every member has a net node, since members link to
		// each other.
		for(MinimizerNode i : minimizerList) {
			if(i == i.class_node) {
				int node = i.getNode().getAssignedNode();

				net.addSCCNode(node, index_stack, node_stack, i.node_pos,
						index_stack[i.node_pos - 1]);
			}
		}
	}

	/**
	 * Try to merge the current build tree with the SCC nodes.
	 *
	 * @param stack_ptr span to try loop copy for
	 * @param index_base_count span to try loop copy for
	 * @return true if merged
	 */
	private boolean findLoopCopy(int stack_ptr, int index_base_count) {
		/* First, see if we can just run loops (includes self-loop tests) */
		if(tryLoopCopy(stack_ptr, index_base_count, -1, 1))
			return true;

		IntArray hash_candidates = net.getSCCMatchCandidates(index_stack,
				node_stack, stack_ptr, index_stack[stack_ptr - 1]);
		if(hash_candidates != null) {
			int len = hash_candidates.size();
			for(int i = 0; i < len; ++i) {
				int c = hash_candidates.get(i);
				if(tryLoopCopy(stack_ptr, index_base_count, c, -i)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Integrate the loop spanning <code>stack_ptr</code> to
	 * <code>index_base_count</code>, either as a copy of existing net nodes
	 * or as new minimized nodes, then finalize its nodes.
	 */
	private void integrateLoop(int stack_ptr, int index_base_count) throws DLTException {
		if(!findLoopCopy(stack_ptr, index_base_count)) {
			minimizeAndIntegrateLoop(stack_ptr, index_base_count);
		}

		// now finalize
		int pos = stack_ptr;
		// Finalized depth marks these nodes as visited for later walks and for tryLoopCopy.
		while(pos < index_base_count) {
			BuildNode n = node_stack[pos - 1];
			assert n.getAssignedNode() != BuildNode.NODE_UNASSIGNED;
			n.setFinalized();
			pos = index_stack[pos - 1] + 1;
		}
	}

	private void integrateNonLooping(int index_base_count) throws DLTException {
		BuildNode n = node_stack[index_base_count - 1];
		int new_location = net.addNode(index_stack, node_stack, index_base_count,
				index_stack[index_base_count - 1]);
		n.setAssignedNode(new_location);
		n.setFinalized();
	}

	/**
	 * A loop member, identified by where its child span starts. Spans compare by index and target,
	 * and loop targets compare by class.
	 */
	private class MinimizerNode {
		int node_pos;
		MinimizerNode class_node;
		MinimizerNode new_class_node;

		MinimizerNode(int node_pos) {
			this.node_pos = node_pos;
		}

		BuildNode getNode() {
			return node_stack[node_pos - 1];
		}

		@Override
		public int hashCode() {
			int h = 1;
			final int stop_pos = index_stack[node_pos - 1];
			for(int b = node_pos; b < stop_pos; ++b) {
				int l = node_stack[b].getAssignedNode();
				int t = index_stack[b];
				if(l == BuildNode.NODE_UNASSIGNED)
					l = -minimizerList.get(node_stack[b].getDepth()).class_node.node_pos;
				h = Utils.combineHash(h, t, l);
			}
			return h;
		}

		@Override
		public boolean equals(Object obj) {
			// Only compared against other MinimizerNodes in separateClasses.
			MinimizerNode newa = (MinimizerNode)obj;

			if(node_pos == newa.node_pos)
				return true;

			final int len = (index_stack[node_pos - 1] - node_pos);
			if(((index_stack[newa.node_pos - 1] - newa.node_pos) != len))
				return false;

			for(int i = 0; i < len; ++i) {
				if(index_stack[node_pos + i] != index_stack[newa.node_pos + i])
					return false;
				BuildNode local = node_stack[node_pos + i];
				BuildNode other = node_stack[newa.node_pos + i];
				if(local != other) {
					if(local.getAssignedNode() != other.getAssignedNode())
						return false;
					else if(local.getAssignedNode() == BuildNode.NODE_UNASSIGNED) {
						MinimizerNode local1 = minimizerList.get(local.getDepth());
						MinimizerNode other1 = minimizerList.get(other.getDepth());
						if(local1.class_node != other1.class_node)
							return false;
					}
				}
			}
			return true;
		}
		@Override
		public String toString() {
			return getNode().toString();
		}

	}
}
