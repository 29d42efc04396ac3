/*
 * Stores a tree over integer node indices as two arrays: `in` holds each node's single parent, or
 * -1, and `out` holds each node's child list, kept through `AdjacencyList`. Edges enter through
 * `addEdge`, which grows both arrays on demand and sets the child's parent pointer. `removeEdge`
 * undoes an edge only when the parent pointer and the child list agree. Queries, sibling tests,
 * depth and ancestor walks and the anonymous iterators all read these arrays directly. `open` and
 * `save` move the root, `in` and `out` to and from a binary stream in one fixed order, and
 * `validate` checks that every stored node reaches the root.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.SemanticTreeView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

/**
 * Implmentation of SemanticTree view.  This interface imposes an adjacency list replesentation on the semantic tree.
 *
 */
class SemanticTreeViewImpl<T> extends NodeViewImpl<T> implements SemanticTreeView<T> {
	/**
	 * Root reference, or null when none is set; `save` writes null as -1 and `open` turns -1 back
	 * into null.
	 */
	private NodeReference<T> ROOT;

	/**
	 * Indexed by node; -1, or an index past the end, means the node has no parent.
	 */
	int[] in = new int[0]; // stores parent pointers
	/**
	 * Indexed by node; each entry is that node's child array, where the code treats -1 entries as
	 * unused slots that end the list.
	 */
	private int[][] out = new int[0][]; // stores child pointers

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

	public SemanticTreeViewImpl(String id) {
		super(id);
	}

	/**
	 * Replaces both arrays with empty ones, so every index then reports no parent and no children;
	 * stored data changes only on a later `save`.
	 */
	public void clear() {
		this.ROOT = null;
		this.in = new int[0];
		this.out = new int[0][];
	}

	/**
	 * Reads the root index (-1 for none), then the length and values of `in`, then the count of
	 * child lists and each list through `AdjacencyList.loadAdjacency`; this order must match
	 * `save`.
	 */
	public void open() throws IOException {
		DataInputStream istream = null;
		try {
			istream = new DataInputStream(new BufferedInputStream(DLTResourceUtility.getInputStream(getStock().getUrl(), getId())));

			int ptr = istream.readInt();
			this.ROOT = ptr == -1 ? null : new DLTNodeReference<T>(ptr);
			this.in = new int[(istream.readInt())];
			BufferedInput.readFully(istream, this.in);
			this.out = new int[istream.readInt()][];
			for (int s = 0; s < this.out.length; s++) {
				this.out[s] = AdjacencyList.loadAdjacency(istream);
			}

		} finally {
			if (istream != null)
				istream.close();
		}

	}

	/**
	 * Writes in the order `open` reads: root index, then the count from `AdjacencyList.length`
	 * followed by that many `in` values from index 0, then the child-list count and each list.
	 */
	public void save() throws IOException {
		DataOutputStream ostream = null;

		try {
			ostream = new DataOutputStream(new BufferedOutputStream(DLTResourceUtility.getOutputStream(getStock().getUrl(), getId())));

			// The cast requires the root to be a `DLTNodeReference`; any other `NodeReference`
			// type throws `ClassCastException`.
			ostream.writeInt((ROOT == null ? -1 : ((DLTNodeReference<T>) ROOT).ptr()));

			int in_length = AdjacencyList.length(this.in);
			ostream.writeInt(in_length);
			BufferedOutput.writeFully(ostream, this.in, 0, in_length);

			int out_length = AdjacencyList.length(this.out);
			ostream.writeInt(out_length);
			for (int i = 0; i < out_length; i++) {
				AdjacencyList.saveAdjacency(ostream, this.out[i]);
			}
			// Flushing pushes the buffered bytes through before the `finally` block closes the
			// stream.
			ostream.flush();

		} finally {
			if (ostream != null) {
				ostream.close();
			}
		}
	}

	public void addEdge(NodeReference<T> source, NodeReference<T> destination) {
		addEdge(((DLTNodeReference<T>) source).ptr(), ((DLTNodeReference<T>) destination).ptr());
	}

	/**
	 * When `source` is past the end, `out` is resized with a requested length of `source` + 256,
	 * and the new slots are filled with `EMPTY` so they read as having no children. For example,
	 * with `out.length` 0 and `source` 5, `resize` is asked for length 261. `in` grows the same
	 * way, but its new slots get -1. The parent pointer is then set unconditionally; the old
	 * parent's child list is not touched here.
	 */
	void addEdge(int source, int destination) {

		if (source >= out.length) { // expand out
			int out_length = out.length;
			out = AdjacencyList.resize(out, source + 256);
			Arrays.fill(out, out_length, out.length, AdjacencyList.EMPTY);
		}
		out[source] = AdjacencyList.addAdjacency(out[source], destination);

		if (destination >= in.length) { // expand in
			int in_length = in.length;
			in = AdjacencyList.resize(in, destination + 256);
			Arrays.fill(in, in_length, in.length, -1);
		}
		in[destination] = source;
	}

	/**
	 * The argument order is swapped, so `parent` becomes the edge source and `self` the
	 * destination.
	 */
	public void addParent(NodeReference<T> self, NodeReference<T> parent) {
		addEdge(((DLTNodeReference<T>) parent).ptr(), ((DLTNodeReference<T>) self).ptr());
	}

	void addParent(int self, int parent) {
		addEdge(parent, self);
	}

	public void addChild(NodeReference<T> self, NodeReference<T> child) {
		addEdge(((DLTNodeReference<T>) self).ptr(), ((DLTNodeReference<T>) child).ptr());
	}

	void addChild(int self, int child) {
		addEdge(self, child);
	}

	public boolean removeEdge(NodeReference<T> source, NodeReference<T> destination) {
		return removeEdge(((DLTNodeReference<T>) source).ptr(), ((DLTNodeReference<T>) destination).ptr());
	}

	/**
	 * Removes an edge only when `out[source]` lists `destination` and `in[destination]` equals
	 * `source`. The parent pointer is cleared only if `removeAdjacency` reports a removal;
	 * otherwise the call returns false and `in` is unchanged.
	 */
	boolean removeEdge(int source, int destination) {
		if (source >= out.length)
			return false;
		if (AdjacencyList.hasAdjacency(out[source], destination) == false)
			return false;

		if (destination >= in.length)
			return false;
		if (in[destination] != source)
			return false;

		if (AdjacencyList.removeAdjacency(out[source], destination)) {
			// update in pointer
			in[destination] = -1;
			return true;
		}
		return false;
	}

	public boolean removeParent(NodeReference<T> self, NodeReference<T> parent) {
		return removeEdge(((DLTNodeReference<T>) parent).ptr(), ((DLTNodeReference<T>) self).ptr());
	}

	boolean removeParent(int self, int parent) {
		return removeEdge(parent, self);
	}

	public boolean removeChild(NodeReference<T> self, NodeReference<T> child) {
		return removeEdge(((DLTNodeReference<T>) self).ptr(), ((DLTNodeReference<T>) child).ptr());
	}

	boolean removeChild(int self, int child) {
		return removeEdge(self, child);
	}

	public boolean hasEdge(NodeReference<T> source, NodeReference<T> destination) {
		return hasEdge(((DLTNodeReference<T>) source).ptr(), ((DLTNodeReference<T>) destination).ptr());
	}

	/**
	 * Both sides must agree, the parent pointer and the child-list entry, for an edge to count.
	 */
	boolean hasEdge(int source, int destination) {
		if (source >= out.length)
			return false;
		if (destination >= in.length)
			return false;
		// return true if exists source and destination
		if (this.in[destination] == source && AdjacencyList.hasAdjacency(out[source], destination))
			return true;

		return false;
	}

	public boolean contains(NodeReference<T> pointer) {
		return contains(((DLTNodeReference<T>) pointer).ptr());
	}

	/**
	 * A node counts as present only if it has a parent or at least one child, so a lone node with
	 * neither, such as a root that has no children yet, reports false.
	 */
	boolean contains(int pointer) {
		if (pointer < in.length && in[pointer] != -1)
			return true;
		if (pointer < out.length && AdjacencyList.hasAdjacency(out[pointer]))
			return true;
		return false;
	}

	public boolean isSink(NodeReference<T> pointer) {
		return isSink(((DLTNodeReference<T>) pointer).ptr());
	}

	/**
	 * Indices past `out` have no child list, so they count as sinks.
	 */
	boolean isSink(int pointer) {
		if (pointer >= out.length)
			return true;
		return !AdjacencyList.hasAdjacency(out[pointer]);
	}

	public boolean isSource(NodeReference<T> pointer) {
		return isSource(((DLTNodeReference<T>) pointer).ptr());
	}

	/**
	 * Indices past `in`, or with a parent of -1, count as sources.
	 */
	boolean isSource(int pointer) {
		if (pointer >= in.length)
			return true;
		if (in[pointer] == -1)
			return true;
		return false;
	}

	/**
	 * Scans every index up to the larger array length; the padding slots added by `addEdge` fail
	 * `contains` and are skipped.
	 */
	public List<NodeReference<T>> findSinks() {
		List<NodeReference<T>> list = new ArrayList<NodeReference<T>>();
		int maxIndex = Math.max(in.length, out.length);
		for (int i = 0; i < maxIndex; i++) {
			if (contains(i) && isSink(i)) {
				list.add(new DLTNodeReference<T>(i));
			}
		}
		return list;
	}

	public List<NodeReference<T>> findSources() {
		List<NodeReference<T>> list = new ArrayList<NodeReference<T>>();
		int maxIndex = Math.max(in.length, out.length);
		for (int i = 0; i < maxIndex; i++) {
			if (contains(i) && isSource(i)) {
				list.add(new DLTNodeReference<T>(i));
			}
		}
		return list;
	}

	public boolean isAncestor(NodeReference<T> self, NodeReference<T> ancestor) {
		return isAncestor(((DLTNodeReference<T>) self).ptr(), ((DLTNodeReference<T>) ancestor).ptr());
	}

	/**
	 * Walks parent pointers upward from `self` and returns true on reaching `ancestor`. The
	 * do-while takes at least one step, so a node is not its own ancestor. The visited list ends
	 * the walk on a cycle. Example: with `in[3]`=1, `in[1]`=0 and 0 parentless, `isAncestor(3,0)`
	 * steps 3→1→0 and returns true. `isAncestor(3,7)` reaches 0, which has no parent, and returns
	 * false.
	 */
	boolean isAncestor(int self, int ancestor) {

		List<Integer> list = new ArrayList<Integer>();

		do {
			if (self == -1)
				return false;

			if (!hasParent(self))
				return false;
			list.add(self); // check for infinite loop with orphan node
			self = in[self];
			if (list.contains(self))
				return false;

		} while (self != ancestor);
		return true;
	}

	/**
	 * Swaps the arguments: `descendant` becomes the node that walks upward.
	 */
	public boolean isDescendant(NodeReference<T> self, NodeReference<T> descendant) {
		return isAncestor(((DLTNodeReference<T>) descendant).ptr(), ((DLTNodeReference<T>) self).ptr());
	}

	boolean isDescendant(int self, int descendant) {

		return isAncestor(descendant, self);
	}

	public boolean hasParent(NodeReference<T> self) {
		return hasParent(((DLTNodeReference<T>) self).ptr());
	}

	boolean hasParent(int self) {
		return !isSource(self);
	}

	public boolean hasChild(NodeReference<T> self) {
		return hasChild(((DLTNodeReference<T>) self).ptr());
	}

	boolean hasChild(int self) {
		return !isSink(self);
	}

	public boolean isParent(NodeReference<T> self, NodeReference<T> parent) {
		return hasEdge(((DLTNodeReference<T>) parent).ptr(), ((DLTNodeReference<T>) self).ptr());
	}

	boolean isParent(int self, int parent) {
		return hasEdge(parent, self);
	}

	public boolean isChild(NodeReference<T> self, NodeReference<T> child) {
		return hasEdge(((DLTNodeReference<T>) self).ptr(), ((DLTNodeReference<T>) child).ptr());
	}

	boolean isChild(int self, int child) {
		return hasEdge(self, child);
	}

	public boolean hasPrecedingSibling(NodeReference<T> self) {
		return hasPrecedingSibling(((DLTNodeReference<T>) self).ptr());
	}

	/**
	 * True when `self` is not the first entry of its parent's child list; a parentless node gets
	 * `EMPTY` and returns false.
	 */
	boolean hasPrecedingSibling(int self) {
		int[] siblings = sibling(self);
		if (siblings.length == 0)
			return false;
		if (siblings[0] != self)
			return true;
		return false;
	}

	public boolean hasFollowingSibling(NodeReference<T> self) {
		return hasFollowingSibling(((DLTNodeReference<T>) self).ptr());
	}

	/**
	 * True only when the slot after `self` in the parent's list exists and is not an unused -1
	 * slot.
	 */
	boolean hasFollowingSibling(int self) {
		int[] siblings = sibling(self);
		if (siblings.length == 0)
			return false;

		int currentIndex = AdjacencyList.indexOf(siblings, self);
		if (currentIndex == -1)
			return false;
		if (currentIndex + 1 >= siblings.length)
			return false;
		if (siblings[currentIndex + 1] != -1)
			return true;
		return false;
	}

	public boolean isPrecedingSibling(NodeReference<T> self, NodeReference<T> precedingSibling) {
		return isPrecedingSibling(((DLTNodeReference<T>) self).ptr(), ((DLTNodeReference<T>) precedingSibling).ptr());
	}

	/**
	 * Scans the parent's child list from the start and returns true if `precedingSibling` appears
	 * before `self` or before a -1 slot. Example: children [4,7,9,-1]; `isPrecedingSibling(9,4)`
	 * is true, while `isPrecedingSibling(4,9)` is false because 4 is reached first.
	 */
	boolean isPrecedingSibling(int self, int precedingSibling) {
		int[] siblings = sibling(self);
		for (int c = 0; c < siblings.length; c++) {
			int candidate = siblings[c];
			if (candidate == -1)
				return false;
			if (candidate == self)
				return false;
			if (candidate == precedingSibling)
				return true;
		}
		return false;
	}

	/**
	 * Swaps the arguments, so "`followingSibling` follows `self`" is tested as "`self` precedes
	 * `followingSibling`".
	 */
	public boolean isFollowingSibling(NodeReference<T> self, NodeReference<T> followingSibling) {
		return isPrecedingSibling(((DLTNodeReference<T>) followingSibling).ptr(), ((DLTNodeReference<T>) self).ptr());
	}

	boolean isFollowingSibling(int self, int followingSibling) {
		return isPrecedingSibling(followingSibling, self);
	}

	public NodeReferenceIterator<T> iterator(NodeReference<T> pointer) {
		return iterator(((DLTNodeReference<T>) pointer).ptr());
	}

	/**
	 * Yields the parent first, if any, and then the children in list order.
	 */
	NodeReferenceIterator<T> iterator(final int pointer) {
		return new DLTNodeReferenceIterator<T>() {
			private final NodeReferenceIterator<T> inItr;
			private final NodeReferenceIterator<T> outItr;
			{
				inItr = inIterator(pointer);
				outItr = outIterator(pointer);
			}

			public boolean hasNext() {
				if (inItr.hasNext() || outItr.hasNext())
					return true;
				return false;
			}

			public NodeReference<T> next() {
				if (inItr.hasNext())
					return inItr.next();
				if (outItr.hasNext())
					return outItr.next();
				throw new NoSuchElementException();
			}

		};
	}

	public NodeReferenceIterator<T> inIterator(NodeReference<T> pointer) {
		return inIterator(((DLTNodeReference<T>) pointer).ptr());
	}

	/**
	 * The parent is read once, when the iterator is built. `ptr` starts at -1, so a parentless
	 * node (parent -1) yields nothing, and any other node yields exactly one reference.
	 */
	NodeReferenceIterator<T> inIterator(int pointer) {
		final int parent = pointer < in.length ? in[pointer] : -1;
		return new DLTNodeReferenceIterator<T>() {
			private int ptr = -1;

			public boolean hasNext() {
				if (ptr != parent)
					return true;
				return false;
			}

			public NodeReference<T> next() {
				if (ptr == parent)
					throw new NoSuchElementException();
				ptr = parent;
				return new DLTNodeReference<T>(ptr);
			}
		};
	}

	public NodeReferenceIterator<T> outIterator(NodeReference<T> pointer) {
		return outIterator(((DLTNodeReference<T>) pointer).ptr());
	}

	/**
	 * Indices past `out` iterate over `EMPTY`; otherwise the iterator yields the children until
	 * the end of the list or the first -1 slot.
	 */
	NodeReferenceIterator<T> outIterator(int pointer) {
		int[] nodes = (pointer >= out.length ? AdjacencyList.EMPTY : out[pointer]);
		return siblingIterator(nodes, 0, nodes.length);
	}

	public NodeReferenceIterator<T> ancestorIterator(NodeReference<T> self) {
		return ancestorIterator(((DLTNodeReference<T>) self).ptr());
	}

	/**
	 * The first `next` returns `self` itself, and each later call moves to the parent, so
	 * `hasNext` is true before the first call even for a parentless node. Only an out-of-range
	 * index is turned into `NoSuchElementException`.
	 */
	NodeReferenceIterator<T> ancestorIterator(final int self) {
		return new DLTNodeReferenceIterator<T>() {
			private int ptr = self;
			private boolean started = false;

			public boolean hasNext() {
				if (started && !hasParent(ptr))
					return false;
				return true;
			}

			public NodeReference<T> next() {
				try {
					if (started)
						ptr = in[ptr];
					else
						started = true;
					return new DLTNodeReference<T>(ptr);
				} catch (IndexOutOfBoundsException e) {
					throw new NoSuchElementException();
				}
			}

		};
	}

	public NodeReferenceIterator<T> descendantPreOrderIterator(NodeReference<T> self) {
		return descendantPreOrderIterator(((DLTNodeReference<T>) self).ptr());
	}

	NodeReferenceIterator<T> descendantPreOrderIterator(int self) {
		return preOrderIterator(out, self);
	}

	public NodeReferenceIterator<T> descendantPostOrderIterator(NodeReference<T> self) {
		return descendantPostOrderIterator(((DLTNodeReference<T>) self).ptr());
	}

	NodeReferenceIterator<T> descendantPostOrderIterator(int self) {
		return postOrderIterator(out, self);
	}

	public NodeReferenceIterator<T> descendantLevelOrderIterator(NodeReference<T> self) {
		return descendantLevelOrderIterator(((DLTNodeReference<T>) self).ptr());
	}

	NodeReferenceIterator<T> descendantLevelOrderIterator(int self) {
		return levelOrderIterator(out, self);
	}

	public NodeReferenceIterator<T> parentIterator(NodeReference<T> self) {
		return parentIterator(((DLTNodeReference<T>) self).ptr());
	}

	NodeReferenceIterator<T> parentIterator(int self) {
		return inIterator(self);
	}

	public NodeReferenceIterator<T> childIterator(NodeReference<T> self) {
		return childIterator(((DLTNodeReference<T>) self).ptr());
	}

	NodeReferenceIterator<T> childIterator(int self) {
		return outIterator(self);
	}

	public NodeReferenceIterator<T> followingSiblingIterator(NodeReference<T> self) {
		return followingSiblingIterator(((DLTNodeReference<T>) self).ptr());
	}

	/**
	 * `indexOf` gives -1 when `self` has no parent (its sibling array is `EMPTY`) or is not in the
	 * list, and then the iterator is empty. Example: siblings [4,7,9,-1] with `self` 7 gives index
	 * 1, so the iterator yields 9 and stops at the -1.
	 */
	NodeReferenceIterator<T> followingSiblingIterator(int self) {

		int[] siblings = sibling(self);
		int currentIndex = AdjacencyList.indexOf(siblings, self);

		if (currentIndex == -1) {
			return siblingIterator(AdjacencyList.EMPTY, 0, 0);
		}
		return siblingIterator(siblings, currentIndex + 1, siblings.length);
	}

	public NodeReferenceIterator<T> precedingSiblingIterator(NodeReference<T> self) {
		return precedingSiblingIterator(((DLTNodeReference<T>) self).ptr());
	}

	/**
	 * Covers positions 0 up to `self`'s own index, exclusive; with siblings [4,7,9] and `self` 9
	 * it yields 4 and then 7.
	 */
	NodeReferenceIterator<T> precedingSiblingIterator(int self) {

		int[] siblings = sibling(self);
		int currentIndex = AdjacencyList.indexOf(siblings, self);

		if (currentIndex == -1) {
			return siblingIterator(AdjacencyList.EMPTY, 0, 0);
		}
		return siblingIterator(siblings, 0, currentIndex);
	}

	/**
	 * `hasNext` stops at `endIndex` or at a -1 slot, but `next` does not check for -1; it only
	 * converts a null array or an index past the end into `NoSuchElementException`.
	 */
	private NodeReferenceIterator<T> siblingIterator(final int[] nodes, final int beginIndex, final int endIndex) {
		return new DLTNodeReferenceIterator<T>() {
			private int index;
			{
				this.index = beginIndex;
			}

			public boolean hasNext() {
				if (index >= endIndex || nodes[index] == -1) {
					return false;
				}

				return true;
			}

			public NodeReference<T> next() {
				try {
					return new DLTNodeReference<T>(nodes[index++]);
				} catch (NullPointerException e) {
					throw new NoSuchElementException();
				} catch (IndexOutOfBoundsException e) {
					throw new NoSuchElementException();
				}
			}

		};

	}

	/**
	 * Depth-first with a LIFO queue. Children are pushed last to first, so the first child is
	 * popped next. Example: 0 has children [1,2] and 1 has [3]; the iterator yields 0, 1, 3, 2. An
	 * `EmptyStackException` from the queue becomes `NoSuchElementException`.
	 */
	private NodeReferenceIterator<T> preOrderIterator(final int[][] list, final int pointer) {
		return new DLTNodeReferenceIterator<T>() {
			private final IntQueue queue;
			{
				queue = new IntQueueLifo(pointer);
			}

			public boolean hasNext() {
				return !queue.isEmpty();
			}

			public NodeReference<T> next() {
				try {
					final int ptr = queue.pop();
					if (ptr < list.length) {
						final int[] nodes = list[ptr];
						for (int n = nodes.length - 1; n >= 0; n--) {
							final int c = nodes[n];
							if (c != -1)
								queue.push(c);
						}
					}
					return new DLTNodeReference<T>(ptr);
				} catch (EmptyStackException e) {
					throw new NoSuchElementException();
				}
			}

		};
	}

	/**
	 * `queue` holds nodes still pending, and `visited` holds nodes whose children have already
	 * been pushed. When both tops match, every child of that node has been emitted, so the node
	 * itself is returned. Example with 0→[1,2] and 1→[3]: 0, then 1, then 3 are expanded, and 3 is
	 * returned. Next comes 1, since its top matches again. Then 2 is expanded and returned, and
	 * finally 0, giving 3, 1, 2, 0.
	 */
	private NodeReferenceIterator<T> postOrderIterator(final int[][] list, final int pointer) {
		return new DLTNodeReferenceIterator<T>() {
			private final IntQueue queue;
			private final IntQueue visited;
			{
				queue = new IntQueueLifo(pointer);
				visited = new IntQueueLifo();
			}

			public boolean hasNext() {
				return !queue.isEmpty();
			}

			public NodeReference<T> next() {
				try {
					while (visited.isEmpty() || visited.top() != queue.top()) {
						final int ptr = queue.top();
						visited.push(ptr);
						if (ptr < list.length) {
							final int[] nodes = list[ptr];
							for (int n = nodes.length - 1; n >= 0; n--) {
								final int c = nodes[n];
								if (c != -1) {
									queue.push(c);
								}
							}
						}
					}
					queue.pop();
					final int ptr = visited.pop();
					return new DLTNodeReference<T>(ptr);
				} catch (EmptyStackException e) {
					throw new NoSuchElementException();
				}
			}

		};

	}

	/**
	 * Breadth-first with a FIFO queue; each popped node appends its children in list order,
	 * stopping at the first -1 slot. The example tree yields 0, 1, 2, 3.
	 */
	private NodeReferenceIterator<T> levelOrderIterator(final int[][] list, final int pointer) {

		return new DLTNodeReferenceIterator<T>() {
			private final IntQueue queue;

			{
				queue = new IntQueueFifo(pointer);
			}

			public boolean hasNext() {
				return !queue.isEmpty();
			}

			public NodeReference<T> next() {
				try {
					final int ptr = queue.pop();
					if (ptr < list.length) {
						final int[] nodes = list[ptr];
						for (int n = 0; n < nodes.length; n++) {
							final int c = nodes[n];
							if (c == -1)
								break;
							queue.push(c);
						}
					}
					return new DLTNodeReference<T>(ptr);
				} catch (EmptyStackException e) {
					throw new NoSuchElementException();
				}

			}

		};
	}

	/**
	 * Stores the reference without checking that it has no parent; `validate` reports such a root.
	 */
	public NodeReference<T> root(NodeReference<T> root) {
		this.ROOT = root;
		return root;
	}

	public NodeReference<T> root() {
		return this.ROOT;
	}

	public int depth(NodeReference<T> self) {
		return depth(((DLTNodeReference<T>) self).ptr());
	}

	/**
	 * Example: with `in[3]`=1, `in[1]`=0 and 0 parentless, `depth(3)` steps 3→1→0 and returns 2,
	 * and a parentless node returns 0.
	 */
	int depth(int self) {
		int depth = 0;

		// Counts parent steps until a node with no parent; like isAncestor it keeps a visited
		// list so a cycle ends the walk.
		List<Integer> visited = new ArrayList<Integer>();
		while (self != -1 && hasParent(self) && !visited.contains(self)) {
			visited.add(self);
			self = in[self];
			depth++;
		}

		return depth;
	}

	public int degree(NodeReference<T> pointer) {
		return degree(((DLTNodeReference<T>) pointer).ptr());
	}

	/**
	 * The in-degree part is at most 1, because `in` holds a single parent.
	 */
	int degree(int pointer) {
		return inDegree(pointer) + outDegree(pointer);
	}

	public int inDegree(NodeReference<T> pointer) {
		return inDegree(((DLTNodeReference<T>) pointer).ptr());
	}

	int inDegree(int pointer) {
		if (pointer >= in.length)
			return 0;
		return in[pointer] == -1 ? 0 : 1;
	}

	public int outDegree(NodeReference<T> pointer) {
		return outDegree(((DLTNodeReference<T>) pointer).ptr());
	}

	int outDegree(int pointer) {
		if (pointer >= out.length)
			return 0;
		return AdjacencyList.degree(out[pointer]);
	}

	public int numChildren(NodeReference<T> self) {
		return numChildren(((DLTNodeReference<T>) self).ptr());
	}

	int numChildren(int pointer) {
		return outDegree(pointer);
	}

	/**
	 * Returns the parent's stored child array itself, including `self`, not a copy, or `EMPTY`
	 * when `self` has no parent.
	 */
	private final int[] sibling(int self) {
		if (!hasParent(self)) {
			return AdjacencyList.EMPTY;
		}

		int parent = in[self];

		return out[parent];
	}

	public SemanticDigraphView<T> reverse() {
		return new SemanticDigraphReverseViewImpl<T>(this);
	}

	public SemanticDigraphView<T> reverse(String alias) {
		return new SemanticDigraphReverseViewImpl<T>(alias, this);
	}

	/**
	 * Only an index past the end of `in` throws; a node inside `in` whose parent is -1 gets a
	 * reference wrapping -1.
	 */
	public NodeReference<T> getParent(NodeReference<T> self) {
		try {
			return new DLTNodeReference<T>(this.in[((DLTNodeReference<T>) self).ptr()]);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new NoSuchElementException();
		}
	}

	private static final Logger logger = Logger.getLogger(SemanticTreeViewImpl.class.getName());

	/* (non-Javadoc)
	 * @see com.ibm.dltj.ls.resource.SemanticTreeView#validate()
	 */
	public boolean validate() {
		// Fails at once when there is no root or the root has a parent. Otherwise it checks every
		// present, non-root node and keeps going after a failure, so every node that does not
		// reach the root through `isAncestor` is logged. A node is reported as "no parent" when it
		// is a source, and as "invalid root" otherwise. The node's id comes from its `GraphNode`
		// when the stored object is one.
		if (root() == null) {
			logger.severe(Messages.getString("warn.tree.noroot")); //$NON-NLS-1$
			return false;
		}

		if (hasParent(root())) {
			logger.severe(Messages.getString("warn.tree.invalidroot")); //$NON-NLS-1$
			return false;
		}

		boolean ok = true;

		final int maxIndex = Math.max(in.length, out.length);

		for (int i = 0; i < maxIndex; i++) {
			if (contains(i) && i != ((DLTNodeReference<T>) root()).ptr()) {
				if (!isAncestor(i, ((DLTNodeReference<T>) root()).ptr())) {
					NodeReference<T> ptr = new DLTNodeReference<T>(i);
					T obj = getStock().getNode(ptr);
					String nodeId = ptr.toString();
					if (obj instanceof GraphNode) {
						nodeId = ((GraphNode) obj).getId();
					}
					if (isSource(i)) {
						logger.warning(Messages.getString("warn.tree.node.noparent", nodeId)); //$NON-NLS-1$
					} else {
						logger.warning(Messages.getString("warn.tree.node.invalidroot", nodeId)); //$NON-NLS-1$
					}
					ok = false;
				}
			}
		}

		return ok;
	}

}
