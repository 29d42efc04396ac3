package com.ibm.dltj.decomposition;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.util.ListBase;

import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Enumerates every split of a token into consecutive components found in one or more nets, and
 * hands each complete split to the target.
 */
public class FSADecomposer<COMPONENT extends Decomposer.Component<COMPONENT>>
	implements Decomposer
{
	static String getCopyright() {
		return	"\n\nLicensed Materials - Property of IBM\n"
			+ "5724-Z21 ASW16ZZ\n"
			+ "(C) Copyright IBM Corp. 2003, 2013. All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	}

	final private ComponentList<COMPONENT> clist;
	final private DecompositionTarget target;
	final private MatchBuffer match_buffer = new MatchBuffer();
	private CharacterIterator itr;
	private MultiNet[] nets;
	private MultiNet onenet;
	private int compound_end;
	private int count;
	private boolean aborted = false;

	/**
	 * Constructs a graph-based decomposer.
	 * The decomposition target will be called every time a complete decomposition was found.
	 */
	public FSADecomposer(DecompositionTarget target, ComponentList<COMPONENT> list) {
		this.clist = list;
		// The list reports to the same target, so it is wired up once here rather than on each
		// call.
		clist.setDecompositionTarget(target);
		this.target = target;
	}

	/**
	 * Decomposes the token between begin and end; does nothing once a previous call was aborted.
	 */
	@Override
	public void decompose(int begin, int end, CharacterIterator itr, Object fst) {
		if (aborted)
			return;
		this.itr = itr;
		clist.setCharacterIterator(itr);
		this.compound_end = end;
		// Exactly one of nets and onenet is set for a given call; a single MultiNet and an array
		// of them are both accepted.
		this.nets = (fst instanceof MultiNet) ? null : (MultiNet[]) fst;
		this.onenet = (fst instanceof MultiNet) ? (MultiNet)fst : null;

		// A false return means the target refused a decomposition; the flag stays set until
		// reset(), so later calls do nothing.
		aborted = !do_decompose(begin);

		// An aborted search returns without unwinding its recursion, so the buffer and list are
		// cleared here in every case.
		match_buffer.clear();
		clist.clear();
	}

	private boolean do_decompose(int ntoken_begin) {
		// The item is committed before the lookup and recursion so deeper levels work on a later
		// item; it is popped again before returning.
		final Component cur_item = clist.getCurItem();
		clist.commitItem();
		cur_item.start = ntoken_begin;

		// save current position of match buffer
		final int oldpos = match_buffer.mpos;

		// get all tuples for current decomposer item and combine the index entries
		lookup(ntoken_begin);
		// The entries between oldpos and newpos belong to this level only; newpos equals oldpos
		// when no net matched, and the pop below is skipped then.
		final int newpos = match_buffer.mpos;

		// iterate over all tuples from end to beginning
		for (int i = newpos - 1; i >= oldpos; i--)	{
			// When duplicates were merged the entries are in ascending end order, so walking
			// backwards tries the longest component first.
			final GlossCollection gloss = match_buffer.gloss[i];
			final int end = match_buffer.index[i];

			if (end > compound_end)
				continue;

			cur_item.end = end;
			cur_item.glosses = gloss;
			// A null next state rejects this component at this position, and the loop moves on to
			// the next match.
			final Component next_item = cur_item.next_state();
			if (next_item != null) {
				if (end == compound_end) {
					// Only a non-negative final code completes a decomposition; otherwise this
					// path is dropped.
					if (next_item.final_code() >= 0) {
						clist.getFirst().choose_final_path((COMPONENT) next_item);
						// count is the index of this decomposition and grows only after the target
						// accepts it.
						if (!target.processDecomposition(clist, count))
							return false;
						count++;
					}
				} else {
					if (!do_decompose(end))
						return false;
				}
			}
		}
		// restore previous position of match buffer
		if (newpos > oldpos)
			match_buffer.popMatch();

		((ComponentList) clist).popItem((ListBase) cur_item);

		// finished
		return true;
	}

	private void lookup(int ntoken_index) {
		final int oldpos = match_buffer.mpos;
		if (nets != null) {
			// rc counts nets that matched; duplicate end indices across nets are only possible
			// when at least two nets matched.
			int rc = 0;
			for (int i = 0; i < nets.length; i++)  {
				// set the itr position at the correct index and search to match the input
				itr.setIndex(ntoken_index);
				if (nets[i].traverse(itr, match_buffer) > 0)
					rc++;
			}
			if (rc > 1)
				combineDuplicateIndices(oldpos);
		} else {
			itr.setIndex(ntoken_index);
			onenet.traverse(itr, match_buffer);
		}
	}

	/*
	Merges the match buffer entries from oldpos on that share the same end index,
	combining their glosses into one collection per index.
	*/
	
	private void combineDuplicateIndices(int oldpos) {
		final int numresults = match_buffer.mpos - oldpos;
		if (numresults == 0)
			return;
		
		// check to see if an index pointer was duplicated
		HashSet<Integer> set = new HashSet<Integer>();
		for (int i = oldpos; i < match_buffer.mpos; i++)
			set.add(match_buffer.index[i]);
		// With all end indices distinct the entries are left as they are, unsorted.
		if (set.size() == numresults)
			return; // cannot combine duplicate index values because no duplicate index references were found
		
		// combine indices
		SortedMap<Integer, GlossCollection> map = new TreeMap<Integer, GlossCollection>();
		// Example: ends [5, 3, 5] with glosses A, B, C become ends [3, 5] with B and A+C, and mpos
		// drops by one.
		for (int i = oldpos; i < match_buffer.mpos; i++) {
			if (!map.containsKey(match_buffer.index[i])) {
				map.put(match_buffer.index[i], new GlossCollection(match_buffer.gloss[i]));
			} else {
				GlossCollection collection = map.get(match_buffer.index[i]);
				collection.addAll(match_buffer.gloss[i]);
				map.put(match_buffer.index[i], collection);
			}
		}
		
		// put back into results
		Iterator<Integer> it1 = map.keySet().iterator();
		// A TreeMap iterates keys and values in the same ascending key order, so both iterators
		// stay paired.
		Iterator<GlossCollection> it2 = map.values().iterator();
		int i = oldpos;
		while (it1.hasNext()) {
			match_buffer.index[i] = it1.next();
			match_buffer.gloss[i] = it2.next();
			i++;
		}
		// The buffer shrinks by the number of merged duplicates.
		match_buffer.mpos = i;
	}

	/**
	 * returns the number of decompositions seen so far.
	 * Value could possibly grow to the limited number of decompositions + 1.
	 */
	@Override
	public int numDecomp() {
		// The decomposition the target refused is not in count, so an abort adds one.
		return count + (aborted ? 1 : 0);
	}

	/**
	 * reset the Decomposer to initial state.
	 */
	@Override
	public void reset() {
		// This is needed before reuse after an abort, since decompose returns at once while
		// aborted is set.
		count = 0;
		aborted = false;
	}

	/**
	 * notify the target that all decompositions were provided.
	 * @return false if the input string was not covered.
	 */
	@Override
	public boolean close() {
		target.closeDecomposition(count);
		// An aborted search counts as covered even if count is zero.
		return aborted || (count > 0);
	}

}
