package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Generalized automata (NET) implementation.
 * 
 */
final class NetGenericImpl implements NetGenericFullAccess,
		LoopReferenceCounter.ObjectInterface {

	/**
	 * Referrer used for the root and for temporary holds on nodes.
	 */
	private static final int REFERRER_NONE = -1;

	/**
	 * Default signature value.
	 */

	public static final int DEFAULT_SIGNATURE = 448061489;

	static String getCopyright() {
		return "\n\nLicensed Materials - Property of Example Vendor\nASW16ZZ\n(C) Copyright Example Vendor 2003, 2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	}

	/** Base in table for current (root) node. */
	private int first_base;

	// ----- NCT LAYER OBJECTS -----

	/** Here we hold the logical, character-indexed view of the data. */
	TransitionTable table = null;

	/** Here we provide the public interface for reading. */
	private NetGenericReader reader = null;

	/** Reference counts for allocated bases, including self-reference loops. */
	public final LoopReferenceCounter references;

	/** Lowest index used for links; lower indices hold integer values. */
	final int first_link_index;

	/** Highest valid index is one less. */
	private int max_index = -1;

	/** Manipulators of the payloads, one per index below first_link_index. */
	final PayloadManipulator[] manipulators;

	/** Starts modification; defaults to this instance. */
	final Initializer initializer;

	/**
	 * Nodes on the current modification path that are singly referenced so far,
	 * -1 otherwise.
	 */
	private int[] node_history;

	/** And we remember how many nodes of history we have pushed. */
	private int node_history_depth;

	/** Finds free space in the table for new nodes. */
	private final NetFitFinder fits;

	/** Maps node contents to bases, for reuse of identical nodes. */
	private Map match_map = null;

	/** Table grows by this factor times the maximum index. */
	protected int GROW_FACTOR = 11;

	/** Merger that integrates build nodes into this net (transformBranch, the staged net). */
	final InPlaceMerger merger;

	/** Formats transitions in dumps. */
	Statistics transToString = this;

	// ---------------- CONSTRUCTORS, DESTRUCTORS, ADMIN ----------------

	NetGenericImpl(final int argFirstLinkIndex,
			final Initializer initializer) {
		// Index 0 ends a path, so at least index 1 must remain for integer values below the link
		// range.
		assert argFirstLinkIndex > 1;

		first_link_index = argFirstLinkIndex;
		// With max_index equal to first_link_index, no link characters exist yet.
		max_index = first_link_index;
		node_history_depth = 0;
		first_base = -1;
		references = new LoopReferenceCounter(this);
		fits = new NetFitFinder(references);

		manipulators = new PayloadManipulator[argFirstLinkIndex];
		java.util.Arrays.fill(manipulators, PayloadManipulator.Undefined);
		this.initializer = initializer != null ? initializer : this;
		merger = new InPlaceMerger(this, -1);
	}

	public void reset() {
		references.reset();
		fits.reset();
		match_map = null;
		first_base = -1;
		table = null;
		max_index = first_link_index;
	}

	// ---------------- ACCESS BASE, INDEX ----------------

	public final int first_base() {
		return first_base;
	}

	public final boolean isEmpty() {
		return first_base == -1;
	}

	public final int getFirstLinkIndex() {
		return first_link_index;
	}

	public final int getMaxIndex() {
		return max_index;
	}

	/**
	 * Grows the table if the new maximum index does not fit.
	 */

	public void setMaxIndex(int a_max) throws DLTException {
		if (a_max == max_index)
			return;
		if (table != null) {
			boolean grow = false;
			if (a_max > max_index) {
				// A base b is usable only if its cells up to b+max_index-1 fit in the table. With
				// size 1000, raising max_index from 50 to 60 moves the limit from 951 to 941, so
				// any allocated base in 941..950 forces growth.
				int oldlastbase = table.getSize() - max_index + 1;
				int newlastbase = table.getSize() - a_max + 1;
				grow = newlastbase <= 0 || !table.acceptable(a_max);
				if (!grow) {
					if (references.initialized()) {
						for (int i = newlastbase; i < oldlastbase; i++)
							if (references.allocated(i)) {
								grow = true;
								break;
							}
					} else
						for (int i = newlastbase + 1; i < table.getSize(); i++)
							if (table.isAssigned(i)
									&& i - table.getChar(i) >= newlastbase) {
								grow = true;
								break;
							}
				}
			}
			max_index = a_max;
			if (grow)
				growTable();
			else {
				reader = new NetGenericReader(table, max_index,
						first_link_index, first_base);
				fits.updateMaxIndex(a_max);
			}
		} else
			max_index = a_max;
	}

	// ---------------- EVALUATION ----------------
	//
	// Methods for evaluation and traversal of the trie.

	public final boolean transitionPresent(int srcbase, int nextchar) {
		assert nextchar >= 1 && (max_index == -1 || nextchar < max_index);
		// A node at base b owns cell b+c for its transition on c, and the cell stores c. A cell
		// holding another character belongs to a different node.
		return table.getChar(srcbase + nextchar) == nextchar;
	}

	public final int transitionValue(int srcbase, int nextchar) {
		assert transitionPresent(srcbase, nextchar);
		return table.getLink(srcbase + nextchar);
	}

	/**
	 * Lookup walk through trie using indices stored in an instance of
	 * IndexIterator. Note this should not raise an exception for entry not
	 * found, because the method is used in testing entry presence to decide
	 * whether to add or remove. Returns -1 if no entry was found.
	 */

	public final int getEntry(NetGeneric.IndexIterator iter) {
		// Indices at or above first_link_index follow links. A final index between 1 and
		// first_link_index-1 reads an integer value, and 0 ends the path. The result is then that
		// value, not a base.
		if (isEmpty())
			return -1;
		int base_value = first_base;
		int nextchar;
		for (nextchar = iter.first(); nextchar >= first_link_index; nextchar = iter
				.next()) {
			if (!transitionPresent(base_value, nextchar))
				return -1;
			base_value = transitionValue(base_value, nextchar);
		}
		if (nextchar != 0) {
			if (!transitionPresent(base_value, nextchar))
				return -1;
			base_value = transitionValue(base_value, nextchar);
		}
		return base_value;
	}

	public final int gatherNodeLinks(int base, int[] gather_array,
			int gather_offset) {
		int idx_gather = gather_offset;
		for (int nextindex = first_link_index; nextindex < max_index; nextindex++)
			if (transitionPresent(base, nextindex))
				gather_array[idx_gather++] = nextindex;
		return idx_gather - gather_offset;
	}

	public final int gatherNodeLinksCount(int base) {
		int ret = 0;
		for (int nextindex = first_link_index; nextindex < max_index; nextindex++)
			if (transitionPresent(base, nextindex))
				ret++;
		return ret;

	}

	/**
	 * By default the array only contains integer links, and characters below
	 * first_link_index will not appear. Not promised to be allocated with extra
	 * capacity.
	 */

	public final int[] gatherNodeLinks(int base) {
		int[] gather_array = new int[gatherNodeLinksCount(base)];
		gatherNodeLinks(base, gather_array, 0);
		return gather_array;
	}

	// ---------------- FST MODIFICATION, BASE LAYER ----------------

	public final void modifyEntry(NetGeneric.IndexIterator iter,
			NetGeneric.ChangeEncapsulator encapsulation) throws DLTException {

		ensureModifyStarted();

		// The root seeds the singular-path history at depth 0.
		node_history[0] = first_base;
		int oldfirstbase = first_base;

		first_base = propagateChangeContracted(first_base, iter.first(), iter,
				encapsulation);

		// Every recursion level has popped its history entry.
		assert node_history_depth == 0;

		// The new root is referenced before the old root is released.
		if (first_base != oldfirstbase) {
			if (first_base != -1)
				references.addReference(REFERRER_NONE, first_base);
			if (oldfirstbase != -1)
				references.removeReference(REFERRER_NONE, oldfirstbase);
		}
	}

	public void startModify() {
		if (table == null)
			newBuffer();
		match_map = new HashMap();
		// The entry for base -1 stands for the empty node. A change that leaves a node with no
		// transitions matches it and resolves to -1.
		HashNode hn = new HashNode(-1);
		match_map.put(hn, hn);
		countAllReferences(references);
		for (int i = 0; i <= getLastBase(); i++)
			if (references.allocated(i))
				addNodeToMatchMap(i);
		fits.initialize(table, getMaxIndex());
		node_history = new int[32];
	}

	public void endModify() {
		// The match map is cleared first, so deletions during compaction skip map updates.
		match_map = null;
		// Compaction runs only when more than 1/16 of cells are free; for example, 101 free of
		// 1600, since 1616 > 1600. The long multiply prevents int overflow.
		if (references.initialized() && getFreeCellsCount() * 16L > getSize()) {
			int[] newBases = new int[getSize()];
			moveAllToFront(newBases);
			int i;
			for (i = getLastBase(); i > 0 && !references.allocated(i); i--)
				;
			assert first_base <= i;
			// The table shrinks to end just past the highest allocated base. It does so only when
			// that sheds more than GROW_FACTOR times max_index cells beyond the last base.
			if (i + max_index < getLastBase() - GROW_FACTOR * max_index) {
				table = TransitionTable.createTableCopy(table, max_index, i
						+ max_index);
				reader = new NetGenericReader(table, max_index, first_link_index,
						first_base);
			}
		}
		references.reset();
		fits.reset();
	}

	public final int getSize() {
		return table == null ? 0 : table.getSize();
	}

	/**
	 * Create a signature that contains 0x1A in high byte, plus low 3 bytes of
	 * table signature.
	 */
	public final int getSignature() {
		if (table == null)
			newBuffer();
		return 0x1A000000 | (table.getTypeSignature() & 0x00FFFFFF);
	}

	public void readNet(DataInput in, int signature, int fst_size, int biggest_value)
			throws DLTException, IOException {
		table = TransitionTable.CreateTable(NetGenericFactory
				.toTableSignature(signature), fst_size, max_index);
		if (table == null) {
			throw new DLTException(Messages.getString("error.dict.format"));
		}
		table.Load(in);
		first_base = in.readInt();
		// The reader uses the current max_index, not one read from the input.
		reader = new NetGenericReader(table, max_index, first_link_index,
				first_base);
	}

	/** Writes the net only; returns the number of bytes written. */

	public long writeNet(DataOutput out) throws IOException {
		if (table == null)
			newBuffer();
		table.Save(out);
		out.writeInt(first_base);
		// Four extra bytes for the root base.
		return table.getByteSize() + 4;
	}

	// ---------------- FSA SPECIFIC ----------------

	/**
	 * Traverse modification path in the usual way, but then merge the modified
	 * instance with the given node.
	 */

	public final void attachFSA(NetGeneric.IndexIterator iter,
			Merger.MergerNode self_node) throws DLTException {
		modifyEntry(iter, new Merger(this, self_node));
	}

	public final void attachFSA(NetGeneric.IndexIterator iter, BuildNode node)
			throws DLTException {
		modifyEntry(iter, new BuildNodeMerger(this, node));
	}

	public final void transformBranch(NetGeneric.IndexIterator iter,
			Merger.MergerNode node) throws DLTException {
		transformBranch(iter, new MergerNodeAdapter(node, this));
	}

	public final void transformBranch(NetGeneric.IndexIterator iter, BuildNode node)
			throws DLTException {
		ensureModifyStarted();
		int h = merger.buildAndIntegrate(node);
		modifyEntry(iter, new NetGeneric.ChangeEncapsulator.Setter(h));
	}

	// ---------------- INTERNAL UTILITIES ----------------

	public PayloadManipulator getPayloadManipulator(int index) {
		return manipulators[index];
	}

	public PayloadManipulator setPayloadManipulator(int index, PayloadManipulator manipulator) {
		PayloadManipulator old = manipulators[index];
		manipulators[index] = manipulator;
		return old;
	}

	public NetGenericReadOnly getReader() {
		assert reader != null;
		reader.updateFirstBase(first_base);
		return reader;
	}

	public int getLastBase() {
		// The highest base whose cells all fit. With 100 cells and max_index 10, that is base 90,
		// using cells 91..99.
		return getSize() - getMaxIndex();
	}

	private void newBuffer() {
		if (max_index <= 0)
			max_index = first_link_index;
		table = TransitionTable
				.createTableCopy(null, max_index, Math.max(100, max_index));
		first_base = -1;
		reader = new NetGenericReader(table, max_index, first_link_index,
				first_base);
	}

	private void growTable() {
		// Grows by GROW_FACTOR times max_index cells; with max_index 50, that adds 550.
		table = TransitionTable.createTableCopy(table, max_index, table
				.getSize()
				+ max_index * GROW_FACTOR);
		reader = new NetGenericReader(table, max_index, first_link_index,
				first_base);
		references.updateIndexLimit(table.getSize());
		fits.update(table, max_index);
	}

	// ---- MODIFICATION; THIN ----
	//
	// Node cells are identified both by their index in the table and
	// by the original transition character.

	public void setNodeCell(int base, int lookup_char, int link) {
		assert !table.isAssigned(base + lookup_char)
				|| table.getChar(base + lookup_char) == lookup_char;
		table.setCell(base + lookup_char, lookup_char, link);
	}

	/**
	 * Assume cell is either empty, or for this node, but not for some other
	 * node.
	 */

	public void setOrFree(int base, int lookup_char, int link) {
		// A link of -1 frees the cell instead of storing it.
		if (link != -1)
			table.setCell(base + lookup_char, lookup_char, link);
		else
			freeCell(base + lookup_char);
	}

	private void setNodeCellRef(int base, int lookup_char, int link)
			throws DLTException {
		if (lookup_char >= first_link_index)
			references.addReference(base, link);
		else
			link = manipulators[lookup_char].reference(link);
		table.setCell(base + lookup_char, lookup_char, link);
	}

	/**
	 * Reserves a base with room for the transitions of both given nodes.
	 */

	public int reserveFitForMerge(int a_base1, int a_base2) {
		int match = fits.findFitForMerge(0, a_base1, a_base2);
		if (match == NetFitFinder.BASE_NO_MATCH) {
			int oldlastbase = getSize() - max_index + 1;
			growTable();
			// -3 means no fit was found. The search is retried only in the space just added.
			match = fits.findFitForMerge(oldlastbase, a_base1, a_base2);
		}
		assert match >= -1;
		assert match <= getLastBase();

		/*
		 * Mark the cells of all transitions of either node.
		 */
		for (int lookup_char = 1; lookup_char < max_index; lookup_char++)
			if (transitionPresent(a_base1, lookup_char)
					|| transitionPresent(a_base2, lookup_char)) {
				assert !table.isAssigned(match + lookup_char);
				// Link 0 only reserves the cell; the caller fills in the real transitions.
				setNodeCell(match, lookup_char, 0);
			}

		return references.allocate(match);
	}

	/**
	 * Returns an existing node matching the modified node, otherwise creates a
	 * modified copy.
	 */

	public int modifyNode(int base, int lookup_char, int new_link)
			throws DLTException {
		int ret = findFullMatch(base, lookup_char, new_link);
		// -3 means no match; -1 is a valid result meaning the empty node.
		if (ret >= -1)
			return ret;
		ret = makeNodeCopy(base, lookup_char, new_link);
		addNodeToMatchMap(ret);
		return ret;
	}

	/**
	 * Allocate a base that fits "self", modified by char/link.
	 * 
	 * @param self
	 *          is index of current node, or -1 if root.
	 * @param lookup_char
	 *          the input character whose transition will change in the returned
	 *          node.
	 * @param new_link
	 *          the destination of the transition with input character lookup.
	 */
	private int allocateFitForCopy(int self, int lookup_char, int new_link) {
		int match = fits.findFitForCopy(0, self, lookup_char, new_link, false);
		if (match == NetFitFinder.BASE_NO_MATCH) {
			int oldlastbase = getLastBase() + 1;
			growTable();
			match = fits.findFitForCopy(oldlastbase, self, lookup_char,
					new_link, false);
		}
		assert match >= -1;
		assert match <= getLastBase();
		references.allocate(match);
		return match;
	}

	public int reserveFitForCopy(int self, int lookup_char, int new_link) {
		int match = allocateFitForCopy(self, lookup_char, new_link);

		for (int i = 1; i < getMaxIndex(); i++)
			if (i != lookup_char && transitionPresent(self, i))
				setNodeCell(match, i, 0);
		// With new_link -1 the character is left out, which removes that transition from the copy.
		if (lookup_char != -1 && new_link != -1)
			setNodeCell(match, lookup_char, new_link);

		return match;
	}

	private int allocateFitForTrans(int[] lookup_chars, int lookup_chars_len) {
		if (lookup_chars_len == 0)
			return -1;
		int match = fits.findFitForTrans(0, lookup_chars, lookup_chars_len);
		if (match == NetFitFinder.BASE_NO_MATCH) {
			int oldlastbase = getLastBase() + 1;
			growTable();
			match = fits.findFitForTrans(oldlastbase, lookup_chars,
					lookup_chars_len);
		}
		assert match >= -1;
		assert match <= getLastBase();
		return references.allocate(match);
	}

	public int reserveFitForTrans(int[] lookup_chars, int lookup_chars_len) {
		int match = allocateFitForTrans(lookup_chars, lookup_chars_len);

		for (int i = 0; i < lookup_chars_len; i++)
			setNodeCell(match, lookup_chars[i], 0);

		return match;
	}

	/**
	 * Replicates all characters from a given node, and optionally adds
	 * lookup_char/new_link. References of the copied transitions are added for
	 * the new node. For no input character/link, use -1, -1.
	 */

	private int makeNodeCopy(int self, int lookup_char, int new_link)
			throws DLTException {
		int match = allocateFitForCopy(self, lookup_char, new_link);

		/*
		 * Copy transitions from modified node, if any, referencing their targets
		 * or values again.
		 */
		if (self != -1)
			for (int this_char = 1; this_char < max_index; this_char++)
				if (this_char != lookup_char
						&& transitionPresent(self, this_char)) {
					assert !table.isAssigned(match + this_char);

					// The copy is another referrer, so each target or integer value is referenced
					// again.
					setNodeCellRef(match, this_char, transitionValue(self,
							this_char));
				}

		if (new_link != -1)
			setNodeCellRef(match, lookup_char, new_link);

		return match;
	}

	/**
	 * Frees a cell in the table and in the fit finder.
	 */

	private void freeCell(int cell) {
		fits.freeCell(cell);
		table.unassign(cell);
	}

	private void freeBase(int base) {
		fits.freeBase(base);
	}

	/**
	 * Remove the node from the match map and the fit table, releasing the
	 * values and references held by its transitions.
	 */

	public void deleteNode(int base) {
		removeNodeFromMatchMap(base);
		int lookup_char = 1;
		for (; lookup_char < first_link_index; lookup_char++)
			if (transitionPresent(base, lookup_char)) {
				manipulators[lookup_char].dereference(transitionValue(base,
						lookup_char));
				freeCell(base + lookup_char);
			}
		for (; lookup_char < max_index; lookup_char++)
			if (transitionPresent(base, lookup_char)) {
				references.removeReference(base, transitionValue(base, lookup_char));
				freeCell(base + lookup_char);
			}
		freeBase(base);
	}

	/**
	 * Deallocate the node and remove it from the fit table, without touching
	 * the match map or the references of its transitions.
	 */

	public void deleteNodeNoMapRef(int base) {
		// Used for nodes whose transitions were never counted and that were never put in the match
		// map.
		references.deallocate(base);
		int lookup_char = 1;
		for (; lookup_char < max_index; lookup_char++)
			if (transitionPresent(base, lookup_char))
				freeCell(base + lookup_char);
		freeBase(base);
	}

	/**
	 * Key of the match map: the transitions of a node, optionally with the
	 * transition of one character replaced by a new link.
	 */

	private class HashNode {
		final int base;
		private final int ch;
		private final int newlink;

		HashNode(int argBase) {
			base = argBase;
			this.ch = -1;
			this.newlink = -1;
		}

		HashNode(int argBase, int ch, int newlink) {
			this.base = argBase;
			this.ch = ch;
			this.newlink = newlink;
		}

		/**
		 * The hash walks characters in ascending order and substitutes newlink at ch. A query
		 * (base, ch, newlink) therefore hashes like a stored node with exactly those cells, and
		 * omits ch when newlink is -1.
		 */
		public int hashCode() {
			if (base == -1) {
				if (ch != -1)
					return Utils.combineHash(1, ch, newlink);
				return 1;
			}

			int ret = 1;
			TransitionTable table = NetGenericImpl.this.table;
			int max_index = getMaxIndex();
			int i = 1;
			if (ch != -1) {
				for (; i < ch; i++)
					if (table.getChar(base + i) == i)
						ret = Utils.combineHash(ret, i, table.getLink(base + i));
				if (newlink != -1)
					ret = Utils.combineHash(ret, i, newlink);
				i++;
			}
			for (; i < max_index; i++)
				if (table.getChar(base + i) == i)
					ret = Utils.combineHash(ret, i, table.getLink(base + i));
			return ret;
		}

		public boolean equals(Object o) {
			HashNode other = (HashNode) o;
			// At most one side carries a substitution. That side always does the comparison, so
			// both call orders agree.
			assert ch == -1 || other.ch == -1;
			if (other.ch != -1)
				return other.equals(this);

			int max_index = getMaxIndex();
			TransitionTable table = NetGenericImpl.this.table;

			int i = 1;
			if (ch != -1) {
				// With newlink -1 the substituted transition is removed, so the other node must
				// not have it.
				if (newlink == -1) {
					if (table.getChar(other.base + ch) == ch)
						return false;
				} else if (table.getChar(other.base + ch) != ch
						|| table.getLink(other.base + ch) != newlink)
					return false;

				for (; i < ch; i++) {
					boolean a = table.getChar(base + i) == i;
					boolean b = table.getChar(other.base + i) == i;
					if (a != b || a && b
							&& table.getLink(base + i) != table.getLink(other.base + i))
						return false;
				}
				i++;
			}

			for (; i < max_index; i++) {
				boolean a = table.getChar(base + i) == i;
				boolean b = table.getChar(other.base + i) == i;
				if (a != b || a && b
						&& table.getLink(base + i) != table.getLink(other.base + i))
					return false;
			}
			return true;
		}

		public String toString() {
			StringBuffer ret = new StringBuffer().append("[").append(base).append(
					ch == -1 ? "" : " (" + ch + "->" + newlink + ")");
			return ret.append("]").toString();
		}
	}

	// ---------------- SUBDIVIDED PROCESSING ----------------

	/**
	 * Depth-first walk that finds loops of references and registers their
	 * members as self references.
	 */
	final private Utils.ModifiableInteger gatherSelfReferences(Integer nod_int,
			int index, HashMap back_reference_set, LoopReferenceCounter refctr) {
		int nod = nod_int.intValue();
		Utils.ModifiableInteger nod_backref = new Utils.ModifiableInteger(index);
		back_reference_set.put(nod_int, nod_backref);
		refctr.allocate(nod);
		int lookback = index + 1;
		for (int i = getFirstLinkIndex(); i < getMaxIndex(); i++)
			if (transitionPresent(nod, i)) {
				Integer refint = new Integer(transitionValue(nod, i));
				Utils.ModifiableInteger refbase;
				if (refctr.allocated(refint))
					refbase = (Utils.ModifiableInteger) back_reference_set.get(refint);
				else
					refbase = gatherSelfReferences(refint, index + 1,
							back_reference_set, refctr);
				// A null result means the target is finished and outside any open loop, so it does
				// not lower lookback.
				if (refbase != null)
					lookback = Math.min(lookback, refbase.v);
			}
		// If nothing below reaches above this node, it heads a loop. Every node still in the set
		// at this depth or deeper joins its self-reference group and leaves the set.
		if (lookback == index) {
			Iterator it = back_reference_set.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry en = (Map.Entry) it.next();
				if (((Utils.ModifiableInteger) en.getValue()).v >= index) {
					refctr.createSelfReference((Integer) en.getKey(), nod);
					it.remove();
				}
			}
			return null;
		} else if (lookback > index) {
			back_reference_set.remove(nod_int);
			return null;
		} else
			nod_backref.v = lookback;
		return nod_backref;
	}

	/**
	 * Recomputes all reference counts, including self-reference loops, from the
	 * table.
	 */
	private void countAllReferences(LoopReferenceCounter rc) {
		rc.initialize(getSize());
		if (first_base < 0)
			return;

		// Loops are registered before the counts are added.
		gatherSelfReferences(new Integer(first_base()), 0, new HashMap(), rc);
		for (int i = 0; i < getSize(); i++)
			if (table.isAssigned(i) && table.getChar(i) >= first_link_index) {
				int refint = table.getLink(i);
				// The referrer is the owner base of the cell.
				rc.addReference(i - table.getChar(i), refint);
			}
		rc.addReference(REFERRER_NONE, first_base);
	}

	/**
	 * Find a node in the match_map equal to the given node with the transition
	 * of a_char replaced by new_link.
	 * 
	 * @return the matching base, or -3 if none.
	 */
	private int findFullMatch(int a_base, int a_char, int new_link) {
		Object match = match_map.get(new HashNode(a_base, a_char, new_link));
		return match == null ? BASE_NO_MATCH : ((HashNode) match).base;
	}

	/**
	 * Removes a base from the match map.
	 */
	public void removeNodeFromMatchMap(int a_base) {
		if (match_map == null || a_base == -1)
			return;
		Object oldnode = match_map.remove(new HashNode(a_base));
		assert oldnode != null;
	}

	public void addNodeToMatchMap(int a_base) {
		assert match_map != null;
		assert a_base > -1;
		HashNode bn = new HashNode(a_base);
		assert match_map.get(bn) == null;
		match_map.put(bn, bn);
	}

	/**
	 * @return the integer base in the match map that matches this one, or
	 *         -3 if none.
	 */
	public int findNodeMatch(int a_base) {
		assert match_map != null;
		assert a_base > -1;
		HashNode oldmatch = (HashNode) match_map.get(new HashNode(a_base));
		return oldmatch == null ? BASE_NO_MATCH : oldmatch.base;
	}

	public void addNodeReferences(int a_base) {
		int lookup_char = 1;
		for (; lookup_char < first_link_index; lookup_char++)
			if (transitionPresent(a_base, lookup_char)) {
				int link = transitionValue(a_base, lookup_char);
				setNodeCell(a_base, lookup_char, manipulators[lookup_char].reference(link));
			}
		for (; lookup_char < max_index; lookup_char++)
			if (transitionPresent(a_base, lookup_char)) {
				int link = transitionValue(a_base, lookup_char);
				// The loop registers each loop of nodes as a self-reference group in a depth-first
				// walk. index is the depth on the current path, and lookback is the lowest depth
				// this node can reach back to through its links.
				references.addReference(a_base, link);
			}
	}

	// ---------------- XMERGE ----------------
	//
	// Applies a change at the end of a path, reusing matching nodes and
	// modifying nodes in place only along a singly referenced path.

	private int propagateChangeContracted(int base, int lookup_char,
			NetGeneric.IndexIterator iter, NetGeneric.ChangeEncapsulator modifier)
			throws DLTException {
		// Leaf.
		if (lookup_char == 0)
			return modifier.Apply(base);

		assert lookup_char < max_index;

		int old_link = transitionPresent(base, lookup_char) ? transitionValue(
				base, lookup_char) : -1;
		// old_link is -1 when the transition is absent. A result of -1 from below removes the
		// transition.
		int new_link;
		if (lookup_char >= first_link_index) {
			// Regular recursion.
			node_history = Utils.assureIntArrayRoom(node_history,
					node_history_depth + 1, 2, 1);
			// node_history holds one entry per depth. It stays on the singular path only while
			// every node so far has a single referrer; otherwise -1 is stored, and all deeper
			// entries are -1 too.
			if (node_history[node_history_depth] != -1 && base != -1
					&& references.singlyReferenced(base))
				// Path is singular so far.
				node_history[++node_history_depth] = old_link;
			else
				// Once off the singular path, all subsequent nodes are marked -1.
				node_history[++node_history_depth] = -1;
			new_link = propagateChangeContracted(old_link, iter.next(), iter,
					modifier);

			node_history_depth--;
		} else
			new_link = modifier.Apply(old_link);

		if (old_link == new_link)
			// No change.
			return base;
		assert base != -1 || new_link != -1;

		// Only a node on a singly referenced path may be changed in place, and
		// not so that it links to itself.
		boolean modify_in_place = node_history[node_history_depth] != -1
				&& references.singlyReferenced(base)
				&& (lookup_char < first_link_index || new_link != base);

		int match = findFullMatch(base, lookup_char, new_link);
		if (match >= -1) {
			// The reused node gains another referrer, so nodes below it on the path are no longer
			// singly referenced and must not be changed in place.
			checkNodeHistory(match);
			return match;
		}

		// In-place change also needs the cell to be free or already owned by this node; otherwise
		// a copy is placed elsewhere.
		if (modify_in_place
				&& (table.getChar(base + lookup_char) == lookup_char || !table
						.isAssigned(base + lookup_char))) {
			// The map key hashes the node's current cells, so the entry is taken out before the
			// cell changes and put back after.
			removeNodeFromMatchMap(base);
			if (new_link != -1) {
				if (!table.isAssigned(base + lookup_char))
					fits.grabCell(base + lookup_char);
				// The new target is referenced before the old one is released, so a target
				// reachable from both keeps a nonzero count throughout.
				setNodeCellRef(base, lookup_char, new_link);
			} else
				freeCell(base + lookup_char);
			if (old_link >= 0)
				if (lookup_char >= first_link_index)
					references.removeReference(base, old_link);
				else
					manipulators[lookup_char].dereference(old_link);
			addNodeToMatchMap(base);
			return base;
		}

		match = makeNodeCopy(base, lookup_char, new_link);
		addNodeToMatchMap(match);

		return match;
	}

	/**
	 * Check to see if node is contained in the history and remove all below it.
	 */

	public void checkNodeHistory(int node) {
		// Entries after the first -1 are all -1, so the scan stops there.
		for (int i = 0; i < node_history_depth && node_history[i] != -1; i++)
			if (node_history[i] == node) {
				for (i++; i < node_history_depth && node_history[i] != -1; i++)
					node_history[i] = -1;
				break;
			}
	}

	// ---------------- GARBAGE COLLECTION ----------------

	/**
	 * Moves nodes to free bases lower in the table and relinks them; returns the
	 * number of nodes moved.
	 */
	private int moveAllToFront(int[] new_base_array) {
		int ret = 0;
		int last_base = getLastBase();

		int max_index = getMaxIndex();
		for (int srcbase = 0; srcbase <= last_base; srcbase++)
			if (references.allocated(srcbase)) {
				// Nodes move only to a lower base. new_base_array maps each allocated old base to
				// its new one. Links are rewritten in one pass after all moves.
				int dstbase = fits.findFitForCopy(0, srcbase, -1, -1, true);
				if (dstbase != NetFitFinder.BASE_NO_MATCH && dstbase < srcbase) {
					references.allocate(dstbase);
					for (int lookup_char = 1; lookup_char < max_index; lookup_char++)
						if (transitionPresent(srcbase, lookup_char)) {
							setNodeCell(dstbase, lookup_char, transitionValue(srcbase,
									lookup_char));
							freeCell(srcbase + lookup_char);
						}
					references.moveReferences(srcbase, dstbase);
					// The cells were already freed and the references moved, so this only releases
					// the base.
					deleteNode(srcbase);
				} else
					dstbase = srcbase;

				if (dstbase != srcbase)
					ret++;

				new_base_array[srcbase] = dstbase;
			}

		int size = getSize();
		if (ret > 0) {
			for (int i = 0; i < size; i++) {
				int char_index = table.getChar(i);
				if (char_index >= first_link_index && char_index >= 1
						&& char_index < this.max_index)
					table.setCell(i, char_index, new_base_array[table.getLink(i)]);
			}

			// The root moves like any other node.
			first_base = new_base_array[first_base];
		}

		return ret;
	}

	// ---- MODIFICATION; BASE LAYER, LOOP GENERATION ----

	public int attachNonloopingNode(int node) {
		int match = findNodeMatch(node);
		// The new node is kept only if no identical node exists. Its targets and values are
		// counted only then, which is why the duplicate is freed without touching references.
		if (match == BASE_NO_MATCH) {
			addNodeReferences(node);
			addNodeToMatchMap(node);
			return node;
		}
		deleteNodeNoMapRef(node);

		return match;
	}

	public int addNode(int[] lookup_chars, int[] links, int length)
			throws DLTException {
		int node = allocateFitForTrans(lookup_chars, length);

		for (int i = 0; i < length; i++)
			setNodeCell(node, lookup_chars[i], links[i]);

		return attachNonloopingNode(node);
	}

	public int addNode(int[] lookup_chars, int link, int length)
			throws DLTException {
		int node = allocateFitForTrans(lookup_chars, length);

		for (int i = 0; i < length; i++)
			setNodeCell(node, lookup_chars[i], link);

		return attachNonloopingNode(node);
	}

	// ---- MODIFICATION; BASE LAYER, END-OF-LINE ----

	public void forAllInstances(int selected_link,
			NetGeneric.ChangeEncapsulator call) throws DLTException {
		// Only integer-value characters are visited.
		assert selected_link < first_link_index;
		int last_base = getLastBase();
		for (int node = 0; node <= last_base; node++)
			if (transitionPresent(node, selected_link)) {
				int new_next = call.Apply(transitionValue(node, selected_link));
				// -2 leaves the value, -1 removes the transition, -3 stops the whole scan, and any
				// other result is stored as the new value.
				switch (new_next) {
				case VALUE_UNCHANGED:
					// No change.
					break;
				case VALUE_REMOVE:
					freeCell(node + selected_link);
					break;
				case VALUE_BREAK:
					return;
				default:
					setNodeCell(node, selected_link, new_next);
					break;
				}
			}
	}

	// ---------------- DEBUGGING ----------------

	/**
	 * Counts the references to the given base from the table and the root. For
	 * a self-referenced base, references from within its self-reference group
	 * are not counted.
	 */

	private int countAllReferences(int dest_base) {
		int ret = 0;
		int size = getSize();

		if (references.selfReferenced(dest_base)) {
			HashSet selfrefnode_set = new HashSet();
			for (int i = 0; i < size; i++)
				if (references.sameSelfReference(i, dest_base))
					selfrefnode_set.add(new Integer(i));
			// Only links entering the group from outside it are counted.
			for (int i = 0; i < size; i++) {
				int char_index = table.getChar(i);
				if (char_index >= first_link_index
						&& !selfrefnode_set.contains(new Integer(i - char_index))
						&& selfrefnode_set.contains(new Integer(table.getLink(i))))
					ret++;
			}

			if (selfrefnode_set.contains(new Integer(first_base)))
				ret++;
		} else {
			for (int i = 0; i < size; i++)
				if (table.getChar(i) >= first_link_index && table.getLink(i) == dest_base)
					ret++;
			if (dest_base == first_base)
				ret++;
		}

		return ret;
	}

	/**
	 * Verifies the reference counts against the table contents.
	 */

	private boolean checkReferences() {
		int last_base = getLastBase();
		int i = 0;
		for (; i <= last_base; i++) {
			if (table.getChar(i) >= getFirstLinkIndex()
					&& !references.referenced(table.getLink(i)))
				return false;
			if (!references.referenced(i) && references.allocated(i))
				return false;
		}
		int size = getSize();
		// Past the last base, no base may be allocated.
		for (; i < size; i++) {
			if (table.getChar(i) >= getFirstLinkIndex()
					&& !references.referenced(table.getLink(i)))
				return false;
			if (references.allocated(i))
				return false;
		}

		LoopReferenceCounter lrc = new LoopReferenceCounter(this);
		countAllReferences(lrc);

		return references.equals(lrc);
	}

	private boolean checkMatchMap() {
		if (match_map == null)
			return true;
		for (int i = 0; i <= getLastBase(); i++)
			if (references.referenced(i)) {
				HashNode check = (HashNode) match_map.get(new HashNode(i));
				if (check == null || check.base != i)
					return false;
			}
		Iterator it = match_map.entrySet().iterator();
		while (it.hasNext()) {
			HashNode node = (HashNode) ((Map.Entry) it.next()).getValue();
			if (node.base > -1 && !references.referenced(node.base))
				return false;
		}
		return true;
	}

	public boolean verifyConsistency() {
		boolean ret = checkReferences() && checkMatchMap();
		if (!ret)
			dumpNet(System.err);
		return ret;
	}

	public String transitionToString(int trans_char, int trans_link) {
		return new StringBuffer().append(trans_char < getFirstLinkIndex() ? "i" : "")
				.append(trans_char).append("->").append(trans_link).toString();
	}

	/**
	 * Dumps all bases reachable from a_base, each one once.
	 */

	public void dumpBranch(PrintStream out, int a_base, HashSet display_bases) {
		Integer ref_base_obj = new Integer(a_base);
		if (display_bases.contains(ref_base_obj))
			return;
		display_bases.add(ref_base_obj);
		dumpBase(out, a_base, false, false, false);
		for (int i = getFirstLinkIndex(); i < getMaxIndex(); i++)
			if (transitionPresent(a_base, i))
				dumpBranch(out, transitionValue(a_base, i), display_bases);
	}

	public void dumpNet(PrintStream out, int root) {
		dumpBranch(out, root, new HashSet());
		out.println();
	}

	public boolean dumpBase(PrintStream out, int root, boolean have_self_ref,
			boolean verbose_references, boolean self_check) {
		int offset = 1;
		// Clipped so bases near the end do not read past the table.
		int last_char_index = Math.min(getMaxIndex(), getSize() - root);

		while (offset < last_char_index && !transitionPresent(root, offset))
			offset++;
		if (references.initialized() && references.selfReferenced(root))
			have_self_ref = true;
		if (offset == last_char_index) {
			if (references.initialized() && references.allocated(root))
				out.println("Base " + root
						+ " *** free allocated base, reference count "
						+ references.dump(root) + " ***");
			return have_self_ref;
		}
		String refs = references.initialized() ? references.dump(root)
				+ (verbose_references ? references.dumpVerify(root,
						countAllReferences(root)) : "") : "";
		out.print("Base " + root + "(" + refs + " refs): ");

		for (; offset < last_char_index; offset++)
			if (transitionPresent(root, offset)) {

				int link = transitionValue(root, offset);
				out.print(transToString.transitionToString(offset, link));

				// A link beyond the last base cannot be a valid node.
				if (offset >= first_link_index && link > getSize() - getMaxIndex())
					out.print("*** incorrect link ***");
				out.print(' ');
			}

		if (match_map != null && self_check) {
			HashNode matched_root = (HashNode) match_map.get(new HashNode(root));
			if (matched_root == null)
				out.print(" *** no match ***");
			else if (matched_root.base != root)
				out.print(" *** match for " + matched_root + " ***");
		}

		// If the node is not completely valid, warn.
		if (root + last_char_index > getSize())
			out.print("*** this base should not be used ***");

		out.println();

		return have_self_ref;
	}

	public boolean dumpNet(PrintStream out) {
		out.println("First base: " + first_base());

		boolean have_self_ref = false;
		int last_base = getSize();
		for (int i = 0; i < last_base; i++)
			have_self_ref = dumpBase(out, i, have_self_ref, true, true);
		if (match_map != null) {
			fits.dumpChain(out);

			Iterator it = match_map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry bn = (Map.Entry) it.next();
				HashNode value = (HashNode) bn.getKey();
				if (value.base > -1 && !references.referenced(value.base))
					out.println("*** Unreferenced match_map entry: " + bn + "***");
			}
		}
		return have_self_ref;
	}

	private int getFreeCellsCount() {
		int ret = 0;
		int size = getSize();
		for (int celli = 0; celli < size; celli++)
			if (!table.isAssigned(celli))
				ret++;
		return ret;
	}

	public void printStatistics(PrintStream out) {
		int free_cells = getFreeCellsCount();
		out.println("dictionary size " + table.getByteSize() + " cells " + getSize()
				+ " max index " + getMaxIndex() + " waste factor "
				+ (double) getSize() / (getSize() - free_cells + 1));
	}

	public void setTransitionToStringMapper(Statistics trans_to_string) {
		transToString = trans_to_string;
	}

	public LoopReferenceCounter getReferences() {
		return references;
	}

	public final void ensureModifyStarted() throws DLTException {
		// The initializer may be another object, but it must start modification on this instance.
		if (match_map == null)
			initializer.startModify();
		assert match_map != null;
	}

	// ---------------- BUILD ENGINE SUPPORT ----------------

	public final int takeTransition(int base, int c, int def) {
		return table.getChar(base + c) == c ? table.getLink(base + c) : def;
	}

	public Object getPayload(int node, int index, Object defaultPayload)
			throws DLTException {
		if (node == -1 || !transitionPresent(node, index))
			return defaultPayload;
		return manipulators[index].getObject(transitionValue(node, index));
	}

	public int getBiggestValue() {
		int biggest = -1;
		for (int i = 0, size = getSize(); i < size; i++) {
			int c = table.getChar(i);
			if (c != INDEX_UNASSIGNED && c < first_link_index)
				biggest = Math.max(biggest, table.getLink(i));
		}
		return biggest;
	}

	public BuildNode adaptBuildNode(BuildNode bn) {
		// An unstaged net takes build nodes as they are.
		return bn;
	}

	public RegExBuilder getRegExBuilder() {
		return new RegExBuilder(this, this);
	}

	public InPlaceMerger getInPlaceMerger() {
		return merger;
	}

	/**
	 * Applies func to every node reachable from the root, once each, and returns the results
	 * or-ed together.
	 */
	public int forEachNode(NetGeneric.ChangeEncapsulator func) throws DLTException {
		if (first_base == -1)
			return 0;
		int result = 0;
		HashSet<Integer> seen = new HashSet<Integer>();
		LinkedList<Integer> todo = new LinkedList<Integer>();
		todo.add(first_base);
		seen.add(first_base);
		while (!todo.isEmpty()) {
			int node = todo.removeFirst();
			result |= func.Apply(node);
			for (int i = first_link_index; i < max_index; i++)
				if (transitionPresent(node, i) && seen.add(transitionValue(node, i)))
					todo.add(transitionValue(node, i));
		}
		return result;
	}

	public boolean isCyclic() {
		return first_base != -1
				&& findCycle(first_base, new HashSet<Integer>(), new HashSet<Integer>());
	}

	private boolean findCycle(int node, HashSet<Integer> path, HashSet<Integer> done) {
		if (done.contains(node))
			return false;
		if (!path.add(node))
			return true;
		for (int i = first_link_index; i < max_index; i++)
			if (transitionPresent(node, i) && findCycle(transitionValue(node, i), path, done))
				return true;
		path.remove(node);
		done.add(node);
		return false;
	}

	public boolean isEquivalent(BuildNode node) throws DLTException {
		return equivalent(first_base, node, new HashMap<BuildNode, Integer>());
	}

	/** Walks the net from base and the build automaton from bn side by side. */
	private boolean equivalent(int base, BuildNode bn, Map<BuildNode, Integer> seen)
			throws DLTException {
		if (bn.getAssignedNode() != BuildNode.NODE_UNASSIGNED)
			return bn.getAssignedNode() == base;
		Integer old = seen.get(bn);
		if (old != null)
			return old.intValue() == base;
		seen.put(bn, base);
		if (base == -1)
			return false;
		java.util.List<BuildNode> children = new java.util.ArrayList<BuildNode>();
		IntArray indices = new IntArray();
		bn.startEnumeration();
		while (bn.nextTransition()) {
			indices.add(bn.getIndex());
			children.add(bn.getChild());
		}
		bn.endEnumeration();
		int expected = 1;
		for (int k = 0; k < indices.size(); k++) {
			int index = indices.get(k);
			for (; expected < index; expected++)
				if (transitionPresent(base, expected))
					return false;
			expected = index + 1;
			BuildNode child = children.get(k);
			if (!transitionPresent(base, index)) {
				if (child.getAssignedNode() != -1)
					return false;
				continue;
			}
			int value = transitionValue(base, index);
			if (index < first_link_index) {
				if (child.getAssignedNode() != value)
					return false;
			} else if (!equivalent(value, child, seen))
				return false;
		}
		for (; expected < max_index; expected++)
			if (transitionPresent(base, expected))
				return false;
		return true;
	}

	/**
	 * Reserves a node with free cells for the indices idx[start..end); the cells are filled by
	 * {@link #addSCCNode}.
	 */
	public int reserveFitForTrans(int[] idx, int start, int end) {
		int[] chars = new int[end - start];
		System.arraycopy(idx, start, chars, 0, chars.length);
		return reserveFitForTrans(chars, chars.length);
	}

	/**
	 * Adds the node whose transitions are idx[p] to nodes[p].getAssignedNode() for p in
	 * [start, end), or returns an equal node already in the net.
	 */
	public int addNode(int[] idx, BuildNode[] nodes, int start, int end) throws DLTException {
		if (end == start)
			return -1;
		int[] chars = new int[end - start];
		int[] links = new int[end - start];
		for (int p = start; p < end; p++) {
			chars[p - start] = idx[p];
			links[p - start] = nodes[p].getAssignedNode();
		}
		return addNode(chars, links, chars.length);
	}

	/**
	 * Fills the node reserved for one member of a loop (strongly connected component) with its
	 * transitions, and counts the references it holds.
	 */
	public void addSCCNode(int node, int[] idx, BuildNode[] nodes, int start, int end) {
		for (int p = start; p < end; p++)
			setNodeCell(node, idx[p], nodes[p].getAssignedNode());
		addNodeReferences(node);
		if (findNodeMatch(node) == BASE_NO_MATCH)
			addNodeToMatchMap(node);
	}

	/**
	 * Nodes of the net that could stand for the first member of the loop given by the build
	 * nodes: those with the same transition indices. Returns null when there are none.
	 */
	public IntArray getSCCMatchCandidates(int[] idx, BuildNode[] nodes, int start, int end) {
		IntArray ret = null;
		int last_base = getLastBase();
		for (int base = 0; base <= last_base; base++) {
			if (!references.allocated(base))
				continue;
			int p = start;
			boolean same = true;
			for (int i = 1; i < max_index && same; i++) {
				boolean present = transitionPresent(base, i);
				if (p < end && idx[p] == i) {
					same = present;
					p++;
				} else
					same = !present;
			}
			if (same) {
				if (ret == null)
					ret = new IntArray();
				ret.add(base);
			}
		}
		return ret;
	}

}
