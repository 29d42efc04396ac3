package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

import java.util.Arrays;

/**
 * Adds a sequence of symbol groups to a net: the k-th step accepts any symbol of groups[k],
 * and an optional step may be left out. The path ends in a node that holds the end value. The
 * counterpart of {@link Permutations} for words in a fixed order.
 */
public final class Multiples {

	private Multiples() {
	}

	public static void addMultiple(NetGeneric net, NetGeneric.IndexIterator loc, int[][] groups, boolean[] optional, int end_node_index, Object end_node_value) throws DLTException {
		addMultiple(net, loc, groups, optional, new Permutations.EndNode(end_node_index, end_node_value));
	}

	static void addMultiple(NetGeneric net, NetGeneric.IndexIterator loc, int[][] groups, boolean[] optional, Merger.MergerNode end) throws DLTException {
		// Each optional step is expanded into the sequence with it and the one without it.
		if (optional != null) {
			for (int k = 0; k < groups.length; k++) {
				if (optional[k]) {
					boolean[] with = optional.clone();
					with[k] = false;
					addMultiple(net, loc, groups, with, end);
					int[][] without_groups = new int[groups.length - 1][];
					boolean[] without = new boolean[groups.length - 1];
					for (int i = 0, o = 0; i < groups.length; i++) {
						if (i != k) {
							without_groups[o] = groups[i];
							without[o++] = with[i];
						}
					}
					addMultiple(net, loc, without_groups, without, end);
					return;
				}
			}
		}
		net.attachFSA(loc, groups.length == 0 ? end : new Step(groups, 0, end));
	}

	/** The state before step pos of the sequence. */
	static final class Step implements Merger.MergerNode {
		final int[][] groups;
		final int pos;
		final Merger.MergerNode end;
		final int[] links;

		Step(int[][] groups, int pos, Merger.MergerNode end) {
			this.groups = groups;
			this.pos = pos;
			this.end = end;
			links = groups[pos].clone();
			Arrays.sort(links);
		}

		public boolean startCopy() {
			return true;
		}

		public int[] gatherLinks() {
			return links;
		}

		public boolean transitionPresent(int index) {
			return Arrays.binarySearch(links, index) >= 0;
		}

		public Object transitionValue(int index) {
			return null;
		}

		public Merger.MergerNode getTransition(int index) {
			return pos + 1 < groups.length ? new Step(groups, pos + 1, end) : end;
		}

		public void finalizeCopy() {
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(groups) * 31 + pos;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Step && ((Step) o).groups == groups && ((Step) o).pos == pos && ((Step) o).end == end;
		}
	}
}
