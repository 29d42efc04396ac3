package com.ibm.dltj.netgeneric;

import com.ibm.dltj.util.BoundedIntHeap;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * Get fit with the main focus on providing dense tables This class finds the
 * best spot for a node by performing a linear search on the free cells array
 * and recording whether the first value would fix, the second, etc. If any
 * node's requirements cannot be met, then update the free cells array and try
 * again.
 * 
 * <p>
 * There is no clearing of the cells, the assumption is that these will be reset
 * eventually
 */
class NetFitFinder {
	/**
	 * Returned by findNoLists and findApplyLists when no base fits.
	 */
	static final int BASE_NO_MATCH = -3;

	static final int BASE_EMPTY = -1;

	static final int VALUE_NOT_PRESENT = -1;

	static final int INDEX_UNMAPPED = 1;

	final NodeAllocator references;

	static final int MAX_LIST_SIZE = 256;

	/**
	 * Freed cells not yet linked into the free list. Free cells are chained through their links in
	 * ascending order from the head at cell 0, with link 0 ending the list.
	 */
	final BoundedIntHeap deleted;

	/**
	 * Grabbed cells not yet unlinked. Slot INDEX_UNMAPPED keeps the link the cell held when
	 * grabbed, so a later flush can skip over it.
	 */
	final BoundedIntHeap allocated;

	/**
	 * Reference to the Trie table. This is necessary since the trie class
	 * could be grown or otherwise replaced.
	 */
	TransitionTable table;

	/**
	 * Maximum number of symbols
	 */
	int max_index;

	/**
	 * The free-list cell just before the current search position.
	 */
	private int prev_cell;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Holdings 2003, 2008.\n\n";
	}

	/**
	 * Constructor.
	 * 
	 * @param references
	 *            allocator used to check whether a base is already in use
	 */
	NetFitFinder(NodeAllocator references) {
		this.references = references;
		deleted = new BoundedIntHeap(MAX_LIST_SIZE, 1);
		allocated = new BoundedIntHeap(MAX_LIST_SIZE, 2);

		max_index = 0;
	}

	/**
	 * Initialization
	 */
	void reset() {
		table = null;
		deleted.clear();
		allocated.clear();
		max_index = 0;

		// posiiton will be reset when needed
	}

	/**
	 * Reset upon a new table object
	 */
	void update(TransitionTable new_table, int log_charcount) {
		// With no table yet, the new table is not stored here, and initialize must be used
		// instead.
		if (table != null) {
			int old_size = table.getSize();
			this.table = new_table;
			// Flushes the pending entries, then appends the cells from old_size onward to the free
			// list.
			updateLists(old_size);
		}
		max_index = log_charcount;
	}

	void updateMaxIndex(int log_charcount) {
		max_index = log_charcount;
	}

	void initialize(TransitionTable new_table, int log_charcount) {
		this.table = new_table;
		max_index = log_charcount;

		assert deleted.isEmpty();
		assert allocated.isEmpty();

		// An old size of 0 builds the free list over the whole table.
		updateLists(0);
	}

	/**
	 * 
	 * @return last acceptable value for a base
	 */
	private int getLastBase() {
		// The highest base whose cells stay inside the table for symbols below max_index. For 1000
		// cells and max_index 256 this is 744, which reaches cell 999.
		return table.getSize() - max_index;
	}

	/**
	 * Return true if there is a transition on the given input symbol in the base
	 * 
	 * @param base
	 *            base to query
	 * @param symbol
	 *            to look for
	 * @return true if there is a transition on the symbol
	 */
	private boolean transitionPresent(int base, int symbol) {
		// A cell belongs to base's transition on symbol only when its label equals the symbol.
		return table.getChar(base + symbol) == symbol;
	}

	/**
	 * Collects base's symbols, adding start_char when end_char is present and dropping it when
	 * not, then finds a base for that set. Two passes size the array exactly. With
	 * contiguous_symbols the bound is base - 1 instead of the last base.
	 */
	int findFitForCopy(int parent, int base, int start_char, int end_char, boolean contiguous_symbols) {
		// end_char may only be given together with start_char.
		assert start_char != VALUE_NOT_PRESENT || end_char == VALUE_NOT_PRESENT;
		int size = max_index;
		int trans_size = 0;
		if (base != BASE_EMPTY) {
			for (int ci = 1; ci < size; ci++) {
				if ((start_char == ci && end_char != VALUE_NOT_PRESENT) || (start_char != ci && transitionPresent(base, ci)))
					trans_size++;
			}
		} else if (start_char != VALUE_NOT_PRESENT && end_char != VALUE_NOT_PRESENT)
			trans_size++;

		int[] symbs = new int[trans_size];
		int symbs_c = 0;
		if (base != BASE_EMPTY) {
			for (int ci = 1; ci < size; ci++) {
				if ((start_char == ci && end_char != VALUE_NOT_PRESENT) || (start_char != ci && transitionPresent(base, ci)))
					symbs[symbs_c++] = ci;
			}
		} else if (start_char != VALUE_NOT_PRESENT && end_char != VALUE_NOT_PRESENT)
			symbs[symbs_c++] = start_char;
		if (contiguous_symbols)
			return findFitForTrans(parent, base - 1, symbs, symbs_c);
		else
			return findFitForTrans(parent, getLastBase(), symbs, symbs_c);
	}

	/**
	 * Finds a base for the union of the symbols of base1 and base2.
	 */
	int findFitForMerge(int parent, int base1, int base2) {
		// count up
		int size = max_index;
		int trans_size = 0;
		for (int ci = 1; ci < size; ci++)
			if (transitionPresent(base1, ci) || transitionPresent(base2, ci))
				trans_size++;

		int[] symbs = new int[trans_size];
		int symbs_c = 0;
		for (int ci = 1; ci < size; ci++)
			if (transitionPresent(base1, ci) || transitionPresent(base2, ci))
				symbs[symbs_c++] = ci;
		return findFitForTrans(parent, getLastBase(), symbs, symbs_c);
	}

	/**
	 * Sorts a copy so the caller's array is untouched. The search needs ascending symbols and uses
	 * the first and last as minimum and maximum.
	 */
	int findFitForTrans(int parent, int[] syms, int syms_c) {
		// make a sorted copy
		int[] new_syms = new int[syms_c];
		System.arraycopy(syms, 0, new_syms, 0, syms_c);
		Arrays.sort(new_syms);
		return findFitForTrans(parent, getLastBase(), new_syms, syms_c);
	}

	int findFitForTransSorted(int parent, int[] syms, int syms_c) {
		// syms in order
		return findFitForTrans(parent, getLastBase(), syms, syms_c);
	}

	int findFitForTrans(int parent, int base_max, int[] syms, int syms_c) {
		// No symbols means no cells are needed.
		if (syms_c == 0)
			return BASE_EMPTY;
		/* calculate the min/max possible */
		int beg_base = Math.min(base_max, Math.min(allocated.getTopKey(), deleted.getTopKey()) - 1 - syms[syms_c - 1])
				+ syms[0];

		// first try without applying the pending lists
		prev_cell = 0;
		// beg_base keeps every cell of a candidate node below the first pending entry, where the
		// free list is still exact. For a pending key of 500, symbols {3, 40} and base_max 900,
		// this is min(900, 459) + 3 = 462, so base 459 uses cells up to 499. The search starts at
		// the head.
		int init_loc = findNoLists(parent, beg_base, syms, syms_c);
		if (init_loc >= 0) {
			return init_loc;
		}

		// Falls back to a slower search that merges pending entries into the list as it walks, up
		// to base_max.
		return findApplyLists(parent, base_max, syms, syms_c);
	}

	/**
	 * Pending entries are flushed first so the walk sees the true list. The list is then walked to
	 * its last cell below old_table_size, every unassigned cell from there on is appended in
	 * ascending order, and link 0 closes the list.
	 */
	private void updateLists(int old_table_size) {
		applyLists();

		int cell = table.getLink(prev_cell);
		int beg_pos = old_table_size;

		while (cell != 0 && cell < beg_pos) {
			prev_cell = cell;
			cell = table.getLink(prev_cell);
		}

		cell = prev_cell + 1;
		while (cell < table.getSize() && table.isAssigned(cell))
			cell++;
		while (cell < table.getSize()) {
			table.setCell(prev_cell, 0, cell);
			prev_cell = cell;
			cell++;
			while (cell < table.getSize() && table.isAssigned(cell))
				cell++;
		}
		table.setCell(prev_cell, 0, 0);
	}

	/**
	 * Merges pending entries at or before cell into the list after prev_cell, and returns the cell
	 * that now follows prev_cell.
	 */
	private int applyLists(int cell) {
		/* apply deleted first and the other will be more efficient */
		int check_allocated = allocated.getTopKey();
		int check_deleted = deleted.getTopKey();
		while (true) {
			// a deleted cell lies before the current cell
			if (cell > check_deleted) {
				// A free and a grab of the same cell cancel each other. The cell is relinked only
				// if it ended up unassigned.
				if (check_allocated == check_deleted) {
					// allocated and deleted cell are equal
					// means that either we can totally remove or move on
					// this is like case three below
					assert allocated.getTopValue(1) == 0;
					// first get rid of allocated
					while (allocated.getTopKey() == check_allocated)
						allocated.removeTop();
					// get rid of deleted
					while (deleted.getTopKey() == check_allocated)
						deleted.removeTop();
					if (table.isAssigned(check_deleted)) {
						check_allocated = allocated.getTopKey();
						check_deleted = deleted.getTopKey();
						continue;
					}
					table.setCell(prev_cell, 0, check_deleted);
					table.setCell(check_deleted, 0, cell);
					cell = check_deleted;
				} else {
					// link the deleted cell into the free list
					table.setCell(prev_cell, 0, check_deleted);
					// The deleted cell goes between prev_cell and cell, which keeps the list
					// ascending.
					table.setCell(check_deleted, 0, cell);
					cell = check_deleted;
					deleted.removeTop();
				}
			} else if (cell == check_allocated) {
				// Three possibilities:
				if (check_allocated != check_deleted) {
					// Case 1: only allocated: get the number, then remove
					cell = allocated.getTopValue(1);
					// The grabbed cell is skipped by linking prev_cell to the link it held when it
					// was grabbed.
					table.setCell(prev_cell, 0, cell);
					allocated.removeTop();
					check_allocated = allocated.getTopKey();
					continue;
				} else {
					// Case 2: both allocated and freeed in the same place
					// a) the key is still allocated, or
					// b) or it's a hole and we can move along
					int save_cell = 0;
					// Only one grab at this key may carry a nonzero link, and that link is kept as
					// the successor.
					while (allocated.getTopKey() == check_allocated) {
						if (save_cell == 0)
							save_cell = allocated.getTopValue(1);
						else
							assert allocated.getTopValue(1) == 0;
						allocated.removeTop();
					}
					// get rid of deleted
					while (deleted.getTopKey() == check_allocated)
						deleted.removeTop();
					if (table.isAssigned(cell)) {
						cell = save_cell;
						table.setCell(prev_cell, 0, cell);
						check_allocated = allocated.getTopKey();
						check_deleted = deleted.getTopKey();
						continue;
					}
					table.setCell(cell, 0, save_cell);
				}
			}
			return cell;
		}
	}

	/**
	 * Applies pending entries along the list until it passes cells_needed, so allocateNode sees
	 * exact links for every cell of the new node. prev_cell is restored so allocateNode starts
	 * from the chosen cell's predecessor.
	 */
	private void applyLists(int cell, int cells_needed) {
		int orig_prev_cell = prev_cell;
		do {
			prev_cell = cell;
			cell = applyLists(table.getLink(cell));
		} while (cell > 0 && cell < cells_needed);
		prev_cell = orig_prev_cell;
	}

	/**
	 * Flushes both lists by walking from the head to each smallest pending key. It stops once the
	 * smaller top key is Integer.MAX_VALUE.
	 */
	private void applyLists() {
		prev_cell = 0;
		int cell = 0;
		int check_cur = Math.min(allocated.getTopKey(), deleted.getTopKey());
		while (check_cur < Integer.MAX_VALUE) {
			while (cell < check_cur) {
				prev_cell = cell;
				cell = table.getLink(cell);
				// The list must not end before reaching the pending key.
				assert cell != 0;
			}
			cell = applyLists(cell);
			check_cur = Math.min(allocated.getTopKey(), deleted.getTopKey());
		}
	}

	/**
	 * Return true if the symbols present at the cell filled and base number are
	 * also present in the reference table. Base must also not be referenced
	 * (during the course of fix) since if base is currently being used somewhere
	 * then referenced may get messed up.
	 * 
	 * @param base
	 *            potential base
	 * @param syms
	 *            array of symbols to check
	 * @param syms_c
	 *            number of symbols on which to check
	 * @return true if a given place is OK
	 */
	private boolean transFits(int base, int[] syms, int syms_c) {
		// Negative bases, and bases the allocator already reports in use, are refused.
		if (base < 0 || references.allocated(base))
			return false;

		// The first symbol's cell came from the free list, so it is known to be free.
		assert !table.isAssigned(base + syms[0]);

		int i = 1;
		while (i < syms_c && !table.isAssigned(base + syms[i]))
			i++;

		return i == syms_c;
	}

	/**
	 * Unlinks base + syms[i] for every symbol, starting with the cell just after prev_cell. This
	 * relies on the list and the symbols both being ascending, so one forward walk finds them all.
	 */
	private void allocateNode(int cell, int[] syms, int syms_c) {
		int base = cell - syms[0];
		int cell_l = table.getLink(cell);
		// record the first guy (lands directly on head)
		table.setCell(prev_cell, 0, cell_l);
		int i = 1;
		while (cell_l != 0 && i < syms_c) {
			if (cell_l == base + syms[i]) {
				cell_l = table.getLink(cell_l);
				table.setCell(prev_cell, 0, cell_l);
				i++;
			} else {
				assert cell_l < base + syms[i];
				prev_cell = cell_l;
				cell_l = table.getLink(cell_l);
			}
		}
	}

	/**
	 * Select the best cell for allocation; also updating the free list with the
	 * references to the new cells Assume that we have enough memory to start
	 * with
	 */
	private int findNoLists(int parent, int beg_cell, int[] syms, int syms_c) {
		// Scans only up to beg_cell, where pending entries cannot change the result.
		int link_cell = table.getLink(prev_cell);
		// Loop to test for a link
		while (link_cell != 0 && link_cell <= beg_cell) {
			int new_base = link_cell - syms[0];
			if (transFits(new_base, syms, syms_c))
				break;
			prev_cell = link_cell;
			link_cell = table.getLink(link_cell);
		}
		if (link_cell == 0 || link_cell > beg_cell)
			return BASE_NO_MATCH;
		// Now fix the lists

		/* record the all the nodes (links march on directly aiming at head) */
		allocateNode(link_cell, syms, syms_c);
		return link_cell - syms[0];
	}

	/**
	 * Select the best cell for allocation; also updating the free list with the
	 * references to the new cells
	 * 
	 * @param syms
	 *            list of symbols
	 * @param syms_c
	 *            number of symbols
	 * @return new base or BASE_NO_MATCH if not found
	 */
	private int findApplyLists(int parent, int base_max, int[] syms, int syms_c) {
		int link_cell = table.getLink(prev_cell);
		int beg_base_val = -3;
		// Each step first merges pending entries at the current position, so transFits sees the
		// list as it will be after a flush.
		link_cell = applyLists(link_cell);
		// Loop to test for a link
		while (link_cell != 0 && link_cell <= base_max) {
			beg_base_val = link_cell - syms[0];
			if (transFits(beg_base_val, syms, syms_c))
				break;
			prev_cell = link_cell;
			link_cell = applyLists(table.getLink(link_cell));
		}
		if (link_cell == 0 || link_cell > base_max)
			return BASE_NO_MATCH;
		// Now fix the lists
		applyLists(link_cell, beg_base_val + syms[syms_c - 1] + 1);
		allocateNode(link_cell, syms, syms_c);
		return beg_base_val;
	}

	/**
	 * Freeing is deferred, and a full heap forces a flush first.
	 */
	final void freeCell(int cell) {
		if (deleted.isFull())
			applyLists();
		deleted.allocateCell(cell);
	}

	// apply the pending lists whenever the allocated list is full
	final void grabCell(int cell) {
		// Records the cell's current link so a later flush can unlink it. A full heap forces a
		// flush first.
		assert !table.isAssigned(cell);
		if (allocated.isFull())
			applyLists();
		int index = allocated.allocateCell(cell);
		allocated.setValue(index, INDEX_UNMAPPED, table.getLink(cell));
	}

	final void freeBase(int cell) {
		// nothing to do
	}

	/**
	 * Returns the single nonzero link recorded for cell among pending grabs: 0 if there is none,
	 * -1 if more than one is nonzero.
	 */
	int getNonZeroAllocation(int cell) {
		/* go through all allocated list to determine the final allocation */
		int index = allocated.find(cell, 0);
		int result = 0;
		while (index != -1) {
			if (result == 0) {
				result = allocated.getValue(index, 1);
			} else if (allocated.getValue(index, 1) != 0)
				return -1;
			index = allocated.find(cell, index + 1);
		}
		return result;
	}

	/**
	 * true_link tracks where the next free cell should be once pending entries apply. Mismatches
	 * are only printed to standard output, and nothing is changed.
	 */
	void verifyAllocations() {
		int cell = 0;
		int true_link = 0;
		while (cell < table.getSize()) {
			if (cell == true_link) {
				int alloc_count = allocated.countInstances(cell);
				int del_count = deleted.countInstances(cell);
				int net_count = alloc_count - del_count;
				if (table.isAssigned(cell)) {
					if (net_count != 1) {
						System.out.println("Assigned cell " + cell + " in free list");
						true_link = 0;
					} else
						true_link = getNonZeroAllocation(true_link);
				} else {
					// free cell
					if (net_count != 0) {
						System.out.println("Free cell " + cell + " with incorrect number of allocated and deleted mentions");
					}
					if (del_count == 0)
						true_link = table.getLink(true_link);
					else
						true_link = getNonZeroAllocation(true_link);
				}
				cell++;
			} else // cell != true_link
			{
				if (!table.isAssigned(cell)) {
					if (allocated.countInstances(cell) - deleted.countInstances(cell) != -1) {
						// not a valid free node
						System.out.println("Free cell " + cell + " missing from free list");
					}
				}
				cell++;
			}
		}
	}

	/**
	 * Prints the free list with runs of consecutive cells collapsed, as in ->[5-9].
	 */
	void dumpChain(PrintStream out) {
		verifyAllocations();
		out.print("Free cells chain: \n" + 0);
		int next = table.getLink(0);
		chain: while (next != 0) {
			int beg_cell = next;
			int prev_cell = next;
			int cur_cell = next;
			do {
				prev_cell = cur_cell;
				cur_cell = table.getLink(prev_cell);
				if (table.isAssigned(prev_cell) || cur_cell == 0) {
					// either in the allocated list, or the last free node (==0)
					cur_cell = getNonZeroAllocation(prev_cell);
					if (cur_cell == -1) {
						out.println(" error in allocated list ***");
						break chain;
					}
				}
			} while (cur_cell == prev_cell + 1);
			next = cur_cell;
			if (beg_cell == prev_cell)
				out.print("->" + prev_cell);
			else
				out.print("->[" + beg_cell + "-" + prev_cell + "]");
		}
		out.println("\nAllocated: " + allocated);
		out.println("Deleted: " + deleted);
	}

	void dumpRegions(PrintStream out) {
		// print the waste for each tenth of the table
		int size = table.getSize();
		// The last region takes the remainder, so 105 cells give ten regions of 10 and one of 5.
		int inc = size / 10;
		int cell = 0;
		while (cell < size) {
			if (cell + inc > size)
				inc = size - cell;
			int count = 0;
			// count up
			for (int i = 0; i < inc; i++)
				if (!table.isAssigned(cell + i))
					count++;
			out.println("Region from cell " + cell + " waste " + (count * 100.0 / inc));
			cell += inc;
		}
	}
}
