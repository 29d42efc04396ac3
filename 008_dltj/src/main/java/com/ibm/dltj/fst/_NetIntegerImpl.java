package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.IntegerGloss;

import java.io.DataInput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Iterator;
import java.util.Map;

/**
 * Network whose glosses are plain integer indices stored on final nodes. Node wrappers handed out
 * to callers are pooled in a free list so that walking the network allocates few objects.
 */
public class _NetIntegerImpl extends _NetIntegerImplBase implements MultiNet {

	// maximum number of temporary nodes to "cache" for re-use
	private static final int MAX_TEMP_NODES = 100;

	/**
	 * Head of a singly linked free list of NodeImpl wrappers, chained through _nextFree. _freeSize
	 * counts its entries and never exceeds MAX_TEMP_NODES.
	 */
	private NodeImpl _free = null;
	private int _freeSize = 0;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
	}

	/*
	 * Methods added for WritableNode
	 */

	// used when a Node object wrapper must be allocated to represent an actual
	// node.
	WritableNode allocNode(int pnode) {
		// -1 is the "no node" result of the traversal primitives, so it maps to a null Node rather
		// than to a wrapper.
		if (pnode != -1) {
			if (_free != null) {
				NodeImpl free = _free;
				// Pops the head: nodeAllocated rebinds the wrapper to this net and node and
				// returns its old successor, which becomes the new head.
				_free = free.nodeAllocated(pnode, this);
				_freeSize--;
				return free;
			} else {
				return new NodeImpl(pnode, this);
			}
		}
		return null;
	}

	void freeNode(NodeImpl n) {
		// Once the pool is full, further freed wrappers are simply dropped and left to the garbage
		// collector.
		if (_freeSize < MAX_TEMP_NODES) {
			n.nodeFree(_free);
			_free = n;
			_freeSize += 1;
		}
	}

	/**
	 * Wraps a node index together with its owning net. A wrapper is usable only while allocated,
	 * because freeing it clears _net.
	 */
	private static class NodeImpl implements WritableNode {

		private int pnode;
		private _NetIntegerImpl _net;
		private NodeImpl _nextFree;

		NodeImpl(int pnode, _NetIntegerImpl net) {
			this.pnode = pnode;
			_net = net;
		}

		int getPNode() {
			return pnode;
		}

		void nodeFree(NodeImpl nextFree) {
			_nextFree = nextFree;
			// After this, any call on the wrapper throws NullPointerException until allocNode
			// hands it out again.
			_net = null;
		}

		NodeImpl nodeAllocated(int pnode, _NetIntegerImpl net) {
			this.pnode = pnode;
			_net = net;
			NodeImpl result = _nextFree;
			_nextFree = null;
			return result;
		}

		/**
		 * Each navigation call returns a pooled or new wrapper, or null when there is no
		 * transition. Callers dispose() wrappers to return them to the pool.
		 */
		public Node next(char ch) {
			return _net.allocNode(_net.next(pnode, ch));
		}

		public Node next(CharacterIterator ci) {
			return _net.allocNode(_net.next(pnode, ci));
		}

		public Node previous(CharacterIterator ci) {
			return _net.allocNode(_net.previous(pnode, ci));
		}

		public int num_trans() {
			return _net.num_trans(pnode);
		}

		public int num_chars() {
			return _net.num_chars(pnode);
		}

		public Node get_trans(int id) {
			return _net.allocNode(_net.get_trans(pnode, id));
		}

		public char get_char(int id) {
			return _net.get_char(pnode, id);
		}

		public String get_chars(int min) {
			return _net.get_chars(pnode, min);
		}

		public void set_trans(int id, Node node) throws DLTException {
			// Only wrappers of this class carry a node index, so any other Node implementation is
			// rejected.
			if (node instanceof NodeImpl) {
				_net.set_trans(pnode, id, ((NodeImpl) node).pnode);
			} else {
				throw new IllegalStateException(
						Messages.getString("cannot.usefunction")); //$NON-NLS-1$
			}
		}

		public void process_glosses(GlossProcessor gp) throws DLTException {
			Object g = gp.process(_net.getGlossForNode(pnode));
			_net.setGloss(pnode, g);
		}

		public int addChar(char a, int id, Node node) throws DLTException {
			if (node instanceof NodeImpl) {
				return _net.addChar(pnode, a, id, ((NodeImpl) node).pnode);
			} else {
				throw new IllegalStateException(
						Messages.getString("cannot.usefunction")); //$NON-NLS-1$
			}
		}

		/**
		 * who and endindex are not used; add works from the iterator's current position.
		 */
		public int add(CharacterIterator ci, int who, int endindex, Node node)
				throws DLTException {
			if (node instanceof NodeImpl) {
				return _net.add(pnode, ci, ((NodeImpl) node).pnode);
			} else {
				throw new IllegalStateException(
						Messages.getString("cannot.usefunction")); //$NON-NLS-1$
			}
		}

		public int removeChar(char a, int id) throws DLTException {
			return _net.removeChar(pnode, a, id);
		}

		public Node dupRemoveChar(char a) throws DLTException {
			return _net.allocNode(_net.dupRemoveChar(pnode, a));
		}

		public void deallocate() {
			// The gloss is dropped while pnode still names the node, because its type is needed to
			// tell whether it holds a gloss.
			removeExistingGloss();
			_net.deallocate(pnode);
			pnode = -1;
		}

		private void removeExistingGloss() {
			if (isFinal()) {
				int idx = _net.getGlossIdx(pnode);
				if (idx >= 0) {
					_net.removeGloss(idx);
				}
			}
		}

		public boolean isFinal() {
			int t = _net.getType(pnode);
			// Types 5 and 6 are the final node types. remove() treats type 6 as a final node that
			// still has onward transitions.
			return t == 5 || t == 6;
		}

		public void copy(Node node) throws DLTException {
			if (node instanceof NodeImpl) {
				throw new DLTException(Messages.getString("notimplement"));
			} else {
				throw new DLTException(Messages.getString("notimplement"));
			}
		}

		public GlossCollection getGloss() {
			if (isFinal()) {
				return _net.getGlossForNode(pnode);
			}
			return null;
		}

		public void setGloss(Object o) throws DLTException {
			// Any gloss index the node already holds goes first, so a node never keeps two.
			removeExistingGloss();
			_net.setGloss(pnode, o);
		}

		// We modify values of the passed iterator as it's used as a basis by
		// the match buffer
		public Node nextRestricted(CharacterIterator ci, int len) {
			// the restriction end is computed from the current iterator index
			return _net.allocNode(_net.next_restricted(pnode, ci, ci.getIndex()
					+ len));
		}

		public int getType() {
			return _net.getType(pnode);
		}

		@Override
		public int hashCode() {
			// Hash and equality use only the node index, so two wrappers for the same node are
			// equal.
			return pnode;
		}

		@Override
		public boolean equals(Object o) {
			return ((NodeImpl) o).pnode == pnode;
		}

		public void dispose() {
			// The index is cleared before pooling, so a pooled wrapper names no node until
			// allocNode rebinds it.
			pnode = -1;
			_net.freeNode(this);
		}
	}

	/*
	 * Methods added for WritableNode
	 */

	@Override
	public Node first() {
		return allocNode(first_ptr());
	}

	public long readContents(DataInput is, int flags) throws DLTException,
			IOException {

		// Header layout: a signature int, the byte size of the FSA contents, then one int that is
		// read and ignored.
		int tag = is.readInt();
		if (tag != 0xBABEBEEF) {
			throw new DLTException(Messages.getString("error.dict.signature"));
		}

		int contentsSize = is.readInt();
		is.readInt();

		// The byte size divided by 4 gives the count passed on; for example, 4096 bytes give 1024.
		// Flag bit 4 is passed as a boolean.
		readFSAContents(is, contentsSize / 4, // n of longs
				(flags & 4) != 0);

		int glossCount = readGlosses(is);

		// skip alignment
		do {
			// Every -1 word is padding. The first other int must be the end marker, so a stream
			// that ends inside the padding fails with EOFException.
			tag = is.readInt();
		} while (tag == -1);

		if (tag != 0xFAFABEBE) { // final end marker
			throw new DLTException(Messages.getString("error.marker"));
		}
		return glossCount;
	}

	/**
	 * The leading count is reduced by the number of glosses each collection reports. Reading stops
	 * once that count is reached or passed, and a count of zero or less reads nothing. The count
	 * is returned as it was read.
	 */
	protected int readGlosses(DataInput is) throws IOException, DLTException {
		// read amount glossCollections left.
		int glosscollections = is.readInt();
		int ngc = glosscollections;

		// read and add each glosscollection and index to the network.
		while (ngc > 0) {
			GlossCollection gc = new GlossCollection();
			addGloss(gc);
			int glosses = gc.readGlossCollectionDetails(is, ownerDictionary);

			ngc -= glosses;
		}
		return glosscollections;
	}

	void setGloss(int pnode, Object o) throws DLTException {
		// The object must be an Integer, and its value is used directly as the node's gloss index.
		int glossIdx = addGloss(o);
		setGlossIdx(pnode, glossIdx);
	}

	/*
	 * @see Net#setChainPolicy(boolean)
	 */
	public void setChainPolicy(boolean policy) {
		this.enchain = policy;
	}

	public boolean getChainPolicy() {
		return enchain;
	}

	public boolean isContracted() {
		return contracted;
	}

	public boolean isModifiable() {
		return !isContracted();
	}

	public int getFileFSTFormat() {
		return fileFstFormat;
	}

	public void processGlosses(GlossProcessor gp) throws DLTException {
		throw new UnsupportedOperationException();
	}

	public void endReading() {
	}

	public void startBuild(boolean testWrite) {
	}

	public int endBuild() {
		return 0;
	}

	/**
	 * Returns 1 if the phrase was removed and 0 if it is absent, only a prefix, or not final. The
	 * iterator is left moved either way.
	 */
	public int remove(CharacterIterator ci, int strlen) throws DLTException {
		// Walk the phrase, remembering the last branch node (a node with more
		// than one transition, or one leading to a multi-final node), then cut
		// the phrase off the network below that branch node.
		int lop_off = strlen;
		int start_idx = ci.getIndex();
		// Find the first character.
		if (ci.current() == Character.MAX_VALUE) {
			return 0; // not found
		}
		int current = first_ptr();
		int marker = first_ptr();
		int marker_pre = -1;
		int prev = -1;
		int ptype = getType(current);
		int prev_idx = -1;
		int marker_idx = ci.getIndex();
		int marker_pre_idx = start_idx;
		while (ci.getIndex() < start_idx + lop_off) {
			int old_idx = ci.getIndex();
			int prev2 = current;

			current = next_restricted(current, ci, start_idx + lop_off);
			if (current == -1) {
				return 0; // not found
			}
			ptype = getType(current);

			// If there are at least 2 transitions from the previous node,
			// or the reached node is multi-final, set the previous
			// node as the new branch node.
			if ((num_trans(prev2) > 1) || (ptype == 6)) {
				// The node before the branch node is remembered too, because a duplicated branch
				// node has to be relinked from that parent.
				marker = prev2;
				marker_idx = old_idx;
				marker_pre = prev;
				marker_pre_idx = prev_idx;
			}

			prev_idx = old_idx;
			prev = prev2;
		}
		// If the walk did not stop exactly at the phrase end, it is rejected unless the iterator
		// is exhausted.
		if (ci.getIndex() != start_idx + lop_off
				&& ci.current() != Character.MAX_VALUE) {
			return 0; // not a complete phrase
		}

		if ((ptype != 6) && (ptype != 5)) {
			// this phrase isn't in the system.
			return 0;
		}

		// Ok, the phrase is in the dictionary.
		removeGloss(getGlossIdx(current));

		// A type 6 node keeps its onward transitions, so only the node itself is cut out. The
		// incoming link is pointed at its first transition.
		if (ptype == 6) {
			// drop the final node and link the branch node to its only
			// transition
			int branch = get_trans(current, 0);
			deallocate(current);
			// Steps back to the character that led into the removed node.
			ci.previous();
			replace(marker, ci, start_idx + lop_off, branch);
			return 1;
		}

		// single-final
		ci.setIndex(marker_idx);
		// Takes one transition from the branch node to reach the head of the chain that serves
		// only this phrase.
		current = next_restricted(marker, ci, start_idx + lop_off);

		if (getType(current) == 6) {
			// keep the final token of the branch as a new final node
			int glossIdx = getGlossIdx(current);
			// The replacement is a fresh type 5 node carrying the same gloss index as the type 6
			// node being cut off.
			int next = new_node(5, 0);
			setGlossIdx(next, glossIdx);
			ci.setIndex(marker_idx);
			replace(marker, ci, start_idx + lop_off, next);
		} else {
			ci.setIndex(marker_idx);
			// A copy of the branch node without this character replaces it, either in its parent
			// or as first_node.
			int dup = dupRemoveChar(marker, ci.current());
			if (marker == first_ptr()) {
				// the branch node is the first node, so it is replaced
				// directly
				first_node = dup;
			} else {
				ci.setIndex(marker_pre_idx);
				replace(marker_pre, ci, start_idx + lop_off, dup);
			}

			deallocate(marker);
		}

		// free the remaining chain of the removed phrase
		while (current != -1) {
			// Every node below the cut must have at most one transition. More than one means the
			// network is inconsistent.
			if (num_trans(current) > 1) {
				throw new DLTException(Messages.getString("error.network"));
			}
			int next = get_trans(current, 0);
			deallocate(current);
			current = next;
		}
		return 1;
	}

	// returns a Map.Entry Iterator
	public Iterator<Map.Entry<String, Object>> iterator() {
		return new Net.WordIterator(first());
	}

	public Iterator<Map.Entry<String, Object>> iteratorAC(String prefix) {
		return new Net.WordIterator(first(), prefix, true);
	}

	public void removeGloss(CharacterIterator ci, int wordlen, Gloss gloss)
			throws DLTException {
		// A null gloss removes the whole word.
		if (gloss == null) {
			remove(ci, wordlen);
			return;
		}
		if (contracted) {
			throw new IllegalStateException(Messages.getString("wrong.call")); //$NON-NLS-1$
		}
		int who = ci.getIndex();
		int pnode = getFinalNode(ci, wordlen);
		if ((pnode == -1) || !isFinal(pnode)) {
			return;
		}
		// processRemove returns true for any Integer, so removing an integer gloss always removes
		// the word.
		if (processRemove(pnode, gloss)) {
			ci.setIndex(who);
			remove(ci, wordlen);
		}
	}

	GlossCollection getGlossByIdx(int idx) {
		// The collection is built fresh from the index on every call.
		return new GlossCollection(new IntegerGloss(idx));
	}

	GlossCollection getGlossForNode(int pnode) {
		return getGlossByIdx(getGlossIdx(pnode));
	}

	int addGloss(Object o) throws DLTException {
		if (o instanceof Integer) {
			// The Integer value is the gloss index itself; nothing is stored.
			return ((Integer) o).intValue();
		}
		throw new DLTException(Messages.getString("wrong.call")); //$NON-NLS-1$
	}

	void removeGloss(int idx) {
		throw new IllegalStateException(Messages.getString("wrong.call")); //$NON-NLS-1$
	}

	void processExisting(int pnode, Object o) throws DLTException {
		// the gloss is the index itself
		if (o instanceof Integer) {
			setGlossIdx(pnode, ((Integer) o));
			return;
		}
		throw new DLTException(Messages.getString("wrong.call"));
	}

	void processNew(int pnode, Object o) throws DLTException {
		if (o instanceof Integer) {
			setGlossIdx(pnode, ((Integer) o));
			return;
		}
		throw new DLTException(Messages.getString("wrong.call"));
	}

	boolean processRemove(int pnode, Object o) throws DLTException {
		if (o instanceof Integer) {
			return true;
		} // no-op
		throw new DLTException(Messages.getString("wrong.call"));
	}

	public WritableNode newNode(int symbols, int glossIndex) {
		return allocNode(new_node(symbols, glossIndex));
	}

	public void setFirstNode(Node node) throws DLTException {
		if (!(node instanceof NodeImpl)) {
			throw new DLTException(Messages.getString("wrong.call")); //$NON-NLS-1$
		}
		this.first_node = ((NodeImpl) node).getPNode();

	}

	boolean glossesEqual(int glossIndex1, int glossIndex2) {
		// we assume that no two glosses with different indices are equal
		return glossIndex1 == glossIndex2;
	}

	/**
	 * Equal indices give equal hashes, which keeps this consistent with glossesEqual.
	 */
	int glossHash(int glossIndex) {
		// return the hash of the index
		return glossIndex + 17;
	}

	public MultiNet getMultiNet() {
		return this;
	}
}
