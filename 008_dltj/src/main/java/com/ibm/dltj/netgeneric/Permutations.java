/*
 * Builds a finite-state acceptor, attached to a NetGeneric, that accepts transitions taken from
 * several groups in any order. Each occurrence of a group needs one transition drawn from that
 * group, optional occurrences may be skipped, and once every required pick is made the end node's
 * transition becomes available. createPermutations indexes the groups by transition id and gives
 * each distinct group an index. PermNode states are arrays of remaining picks per group index,
 * produced one at a time through getTransition. When groups partly overlap, addPermutations splits
 * them into disjoint pieces and attaches one acceptor per split at the same location.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Permutations {
	static final int[] empty_array = new int[0];
	final Merger.MergerNode start_node;
	final Merger.MergerNode end_node;
	final Map<Integer, TransData> trans_map;
	/**
	 * Holds the element count of each group, which gatherLinks uses to size its result; the start
	 * state holds occurrence counts instead.
	 */
	final int[] group_counts;
	final TransGroupPair[] sorted_trans;
	final int[] optional_states;

	final Merger.MergerNode getPermutations() {
		return this.start_node;
	}

	private Permutations(Map<Integer, TransData> trans_map, int[] group_counts, Merger.MergerNode end, int[] group_sizes, int[] optional_states, TransGroupPair[] ordered_trans) {
		this.trans_map = trans_map;
		this.end_node = end;

		this.group_counts = group_sizes;
		this.optional_states = optional_states;
		this.sorted_trans = ordered_trans;
		// Counts the picks that are required, not optional: a group occurring 3 times with 1
		// optional adds 2.
		int size1 = 0;
		for (int x = 0; x < group_counts.length; ++x) {
			size1 += (group_counts[x] - optional_states[x]);
		}

		this.start_node = new PermNode(group_counts, size1);
	}
	

	
	/**
	 * Returns null unless every two groups are either identical or disjoint.
	 */
	static final Permutations createPermutations(int[][] groups, boolean[] optional, Merger.MergerNode end) throws DLTException {
		int new_group_index = 0;
		final Map< Integer, TransData > trans_map = new HashMap< Integer, TransData >( groups.length );
		List< TransGroupPair > sorted_trans_list = new ArrayList< TransGroupPair >( groups.length );
		IntArray group_sizes = new IntArray( groups.length );

		for( int g_idx = 0; g_idx < groups.length; ++g_idx ) {
			final int[] group = groups[ g_idx ];
			// Groups are keyed by their first element, so a repeated group adds an occurrence to
			// the existing entry; a different group with the same first element returns null.
			TransData td = trans_map.get( group[ 0 ] );

			if( td != null ) {
				td.count++;
				if( optional != null && optional[ g_idx ] ) {
					td.optional_count++;
				}
				if( ! Arrays.equals( td.group, group ) ) {
					return null;
				}
				continue;
			}

			td = new TransData( new_group_index++, group );
			if( optional != null && optional[ g_idx ] ) {
				td.optional_count++;
			}

			for (int element : group) {
				// Every element maps to its group's entry, so an element already mapped by another
				// group means the groups overlap.
				if( trans_map.put( element, td ) != null ) {
					return null;
				}
				sorted_trans_list.add( new TransGroupPair( element, td.group_idx ) );
			}

			group_sizes.add( group.length );
		}

		final TransGroupPair[] sorted_trans = sorted_trans_list.toArray( new TransGroupPair[ 0 ] );
		Arrays.sort(sorted_trans);

		final int[] group_sizes_array = group_sizes.getData();
		final int[] group_counts = new int[ group_sizes_array.length ];
		final int[] optional_states = new int[ group_sizes_array.length ];

		// The map holds each group's entry once per element, so each index is written several
		// times with the same values.
		for ( Map.Entry<Integer, TransData> entry : trans_map.entrySet() ) {
			group_counts[ entry.getValue().group_idx ] = entry.getValue().count;
			optional_states[ entry.getValue().group_idx ] = entry.getValue().optional_count;
		}

		return new Permutations( trans_map, group_counts, end, group_sizes_array, optional_states, sorted_trans );
	}

	static final void addPermutations(NetGeneric net, NetGeneric.IndexIterator loc, int[][] groups, boolean[] optional, Merger.MergerNode end) throws DLTException {
		final Permutations perm = Permutations.createPermutations( groups, optional, end );

		if( perm != null ) {
			net.attachFSA( loc, perm.getPermutations() );
			return;
		}

		// Splits the first pair of overlapping, unequal groups into their intersection and
		// remainder, and recurses on each alternative. For {1,2},{2,3} the intersection {2}
		// differs from rhs, so rhs becomes {2}; that pass then splits lhs into {2} and {1},
		// attaching {2},{2} and {1},{2}; finally rhs becomes {3}, attaching {1,2},{3}.
		final int groups_length = groups.length;
		int[] lhs_group;
		int[] intersect;
		for( int g1_idx = 0; g1_idx < groups_length; ++g1_idx ) {
			lhs_group = groups[ g1_idx ];
			for( int g2_idx = g1_idx+1; g2_idx < groups_length; ++g2_idx ) {
				final int[] rhs_group = groups[ g2_idx ];
				if( Utils.setsIntersect( lhs_group, rhs_group ) && ! Arrays.equals( lhs_group, rhs_group ) ) {
					intersect = Utils.intersection( lhs_group, rhs_group );
					// When rhs lies inside lhs, lhs is split; otherwise rhs is split.
					if( Arrays.equals( intersect, rhs_group ) ) {
						groups[ g1_idx ] = intersect;
						addPermutations( net, loc, groups, optional, end );
						groups[ g1_idx ] = Utils.removeExisting( lhs_group, intersect );
						addPermutations( net, loc, groups, optional, end );
						// The caller's groups array is changed in place, so each slot is restored
						// after its recursive calls.
						groups[ g1_idx ] = lhs_group;
					}
					else {
						groups[ g2_idx ] = intersect;
						addPermutations( net, loc, groups, optional, end );
						groups[ g2_idx ] = Utils.removeExisting( rhs_group, intersect );
						addPermutations( net, loc, groups, optional, end );
						groups[ g2_idx ] = rhs_group;
					}
					// The recursive calls handle any remaining overlaps, so the loops stop after
					// the first split.
					return;
				}
			}
		}
	}

	public static void addPermutations(NetGeneric net, NetGeneric.IndexIterator loc, int[][] groups, boolean[] optional, int end_node_index, Object end_node_value) throws DLTException {
		addPermutations(net, loc, groups, optional, new EndNode(end_node_index, end_node_value));
	}

	/**
	 * Final node: it has no links and only answers its end transition with the stored value.
	 */
	static final class EndNode implements Merger.MergerNode {
		final int end_index;
		final Object end_value;

		@Override
		public final boolean startCopy() throws DLTException {
			return true;
		}

		@Override
		public final int[] gatherLinks() {
			return empty_array;
		}

		@Override
		public final boolean transitionPresent(int trans) {
			return trans == this.end_index;
		}

		@Override
		public final Object transitionValue(int trans) throws DLTException {
			assert( trans == this.end_index );
			return this.end_value;
		}

		@Override
		public final Merger.MergerNode getTransition(int trans) throws DLTException {
			assert( false ); return null;
		}

		@Override
		public final void finalizeCopy() {
			return;
		}

		EndNode(int end_node_index, Object end_node_value) {
			this.end_index = end_node_index;
			this.end_value = end_node_value;
		}
	}

	/**
	 * A state holds the remaining picks per group index; state_count holds how many of those picks
	 * are still required.
	 */
	final class PermNode implements Merger.MergerNode {
		int[] state;
		int state_count;

		PermNode(int[] state, int state_count) {
			this.state = state;
			assert( state_count >= 0 );
			this.state_count = state_count;
		}

		@Override
		public final boolean startCopy() throws DLTException {
			return true;
		}

		@Override
		public final int[] gatherLinks() {
			// Sizes the array by summing the element counts of groups with picks left, then fills
			// it from sorted_trans so links come out in ascending transition order.
			int size = 0;
			for (int x = 0; x < this.state.length; ++x) {
				if (this.state[x] > 0) {
					size += Permutations.this.group_counts[x];
				}
			}

			final int[] links = new int[ size ];
			int index = 0;
			for ( final TransGroupPair trans_pair : Permutations.this.sorted_trans ) {
				if( this.state[ trans_pair.group_idx ] > 0 ) {
					links[ index++ ] = trans_pair.trans;
				}
			}

			return links;
		}

		@Override
		public final boolean transitionPresent(int trans) {
			// The end transition is offered only once no required picks remain.
			if( this.state_count == 0 && Permutations.this.end_node.transitionPresent( trans ) ) {
				return true;
			}
			final TransData td = Permutations.this.trans_map.get( trans );
			return ( td != null && this.state[ td.group_idx ] > 0 );
		}

		@Override
		public final Object transitionValue(int trans) throws DLTException {
			return (this.state_count == 0) ? Permutations.this.end_node.transitionValue(trans) : null;
		}

		@Override
		public final Merger.MergerNode getTransition(int trans) throws DLTException {
			final TransData td = Permutations.this.trans_map.get( trans );

			final int[] new_state = this.state.clone();
			new_state[ td.group_idx ]--;
			assert( new_state[ td.group_idx ] >= 0 );

			int new_state_count = this.state_count;

			// Optional picks are counted as the last ones taken from a group. With 3 occurrences
			// and 1 optional, picks from states 3 and 2 lower state_count, and the pick from state
			// 1 does not.
			final int optional_offset = this.state[ td.group_idx ] - Permutations.this.optional_states[ td.group_idx ];
			if( optional_offset > 0 ) {
				new_state_count--;
			}

			return new PermNode( new_state, new_state_count );
		}

		@Override
		public final void finalizeCopy() {
			return;
		}

		/**
		 * state_count follows from the state and the fixed optional counts, so nodes with equal
		 * state arrays are interchangeable.
		 */
		@Override
		public final int hashCode() {
			return Arrays.hashCode( this.state );
		}

		@Override
		public final boolean equals( Object obj ) {
			final PermNode nn = (PermNode)obj;
			return Arrays.equals( this.state, nn.state );
		}
	}

	private static final class TransData {
		int group_idx;
		int count;
		int optional_count;
		int[] group;

		TransData(int idx, int[] group) {
			this.group_idx = idx;
			this.count = 1;
			this.optional_count = 0;	//how many occurrences of this group are optional
			this.group = group;
		}
	}

	final private static class TransGroupPair implements Comparable<TransGroupPair> {
		int trans;
		int group_idx;

		TransGroupPair(int trans, int group_idx) {
			this.trans = trans;
			this.group_idx = group_idx;
		}

		/**
		 * Orders pairs by transition id.
		 */
		public final int compareTo( TransGroupPair tgp ) {
			return this.trans - tgp.trans;
		}
	}

	static String copyright() {return "\n\n(C) Copyright Sample Company 2003, 2013.\n\n";}
}
