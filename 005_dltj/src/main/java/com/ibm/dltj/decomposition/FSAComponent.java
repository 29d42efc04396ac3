/*
 * Runs one segment of a decomposition through a shared rule automaton, then narrows that segment's
 * glosses to those consistent with the best overall path. Components form a linked list through
 * getNext. next_state walks the automaton from every entry state for the glosses and records where
 * NEXT_SEGMENT transitions hand off, along with which glosses got there. It then seeds the next
 * component's entry states with those hand-off targets. choose_final_path recurses to the last
 * component, picks the highest-payload states there, and maps them back through each component's
 * recorded hand-offs. filtered_glosses and filtered_by_retesting read the backPath and bits left
 * by that pass, so they must run after it.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.util.IntArray;

import java.util.Iterator;

public final class FSAComponent extends Decomposer.Component<FSAComponent> {

	static String getCopyright() {
		return "\n\nLicensed Materials - Property of IBM\nASW16ZZ\n(C) Copyright IBM Corp. 2003, 2010. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	}

	/**
	 * Payload codes carry a feature in their low four bits, which final_code and choose_final_path
	 * compare with the two codes below.
	 */
	private static final int CODE_FEATURE_MASK = 15;
	private static final int CODE_EXCEPTION = 0;
	private static final int CODE_UNFILTERED = 12;

	/**
	 * Passed to every test and copied by createNew, so all components of one chain share it.
	 */
	ComponentList<FSAComponent> access;
	final NetGeneric net;
	/**
	 * Indexed by the value of a state's INDEX_TEST transition, which defaults to 0 when the state
	 * has none.
	 */
	final DecompositionAtom[] tests;
	/**
	 * Entry states of this segment: the automaton's first base state at construction, later
	 * overwritten by the previous component's next_state.
	 */
	final IntArray inStates;
	/**
	 * Hand-off records of entry state, next-segment state and gloss bit set, filled by next_state
	 * and read by choose_final_path.
	 */
	final DecompositionState outStates;
	/**
	 * Entry state of the walk in progress, so process_output can tag each hand-off with where it
	 * began.
	 */
	int cur_state;
	/**
	 * Entry states on the chosen path; empty means no filtering.
	 */
	final IntArray backPath;
	/**
	 * Union of gloss bits on the chosen path; it stays 0 in the 32-or-more gloss case, where
	 * hand-offs carry no bits.
	 */
	int bits;

	public FSAComponent(NetGeneric net, DecompositionAtom[] tests) {
		this.net = net;
		this.tests = tests;
		this.inStates = new IntArray();
		this.outStates = new DecompositionState();
		this.backPath = new IntArray();
		inStates.add(net.first_base());
	}

	/**
	 * A fresh component for the next segment, reusing the same automaton, tests and shared access.
	 */
	public FSAComponent createNew() {
		FSAComponent result = new FSAComponent(net, tests);
		result.access = access;
		return result;
	}

	public int final_code() {
		// Starting at -1 keeps -1 when no entry state has a payload; -1 masked gives 15, not
		// CODE_EXCEPTION, so it passes through unchanged.
		int result = -1;
		for (int i = 0; i < inStates.size(); i++) {
			int inState = inStates.get(i);
			result = Math.max(result,
					net.takeTransition(inState, DecompositionRuleSet.INDEX_PAYLOAD, -1));
		}
		return (result & CODE_FEATURE_MASK) == CODE_EXCEPTION ? -1 : result;
	}

	public FSAComponent next_state() {
		GlossCollection glosses = this.glosses;
		int num = glosses.size();

		outStates.clear();
		// With zero or one gloss the single-gloss walk is used, and one gloss gets bit 1.
		if (num < 2) {
			int bit = 1;
			for (Gloss gloss : glosses) {
				for (int j = 0; j < inStates.size(); j++) {
					int inState = inStates.get(j);
					cur_state = inState;
					execute(inState, gloss, bit);
				}
				bit <<= 1;
			}
		} else if (num < 32) {
			for (int i = 0; i < inStates.size(); i++) {
				int inState = inStates.get(i);
				cur_state = inState;			
				execute(inState, (1 << num) - 1);
			}
		} else {
			// Safeguard for processing very large collections of glosses
			int bit = 0;
			// Every hand-off here records bit set 0, so bits stays 0 and filtering falls back to
			// filtered_by_retesting.
			for (Gloss gloss : glosses) {
				for (int i = 0; i < inStates.size(); i++) {
					int inState = inStates.get(i);
					cur_state = inState;
					execute(inState, gloss, bit);
				}
			}
		}

		// No hand-off means the segment cannot be continued, and the caller gets null.
		if (outStates.isEmpty())
			return null;

		// else make the next hop in the linked list
		FSAComponent comp = getNext();
		IntArray nextInList = comp.inStates;
		nextInList.clear();
		for (int i = 0; i < outStates.getCount(); i++) {
			nextInList.add(outStates.getOutNode(i));
		}
		// Several entry states or glosses can hand off to the same state, and duplicates would
		// repeat walks in the next segment.
		nextInList.removeDuplicates();
		return comp;
	}

	/**
	 * Walks once for a set of glosses, following one branch while the glosses in bitSet agree on a
	 * test and splitting the set when they do not. Each visited state records its hand-off with
	 * the bits still on that branch.
	 */
	final void execute(int last, int bitSet) {
		GlossCollection glosses = this.glosses;
		int state = last;
		while (state != -1) {
			process_output(state, bitSet);
			int testVal = net.takeTransition(state, DecompositionRuleSet.INDEX_TEST, 0);
			DecompositionAtom test = tests[testVal];

			Iterator<Gloss> iter = glosses.iterator();
			Gloss gloss = iter.next();
			int index = 0;
			int bit = 1;
			// Advances to the lowest set bit, so gloss is the first gloss still on this branch;
			// bitSet must be non-zero.
			while ((bitSet & bit) == 0) {
				index++;
				bit <<= 1;
				assert iter.hasNext();
				gloss = iter.next();
			}
			boolean isEquivalent;
			if (bitSet == bit) {
				// a single gloss is left
				execute(state, gloss, bitSet);
				return;
			}

			// test for equivalence of remaining glosses
			// isEquivalent is false if we stop early
			else {
				boolean result = test.test(gloss, start, end, access);
				isEquivalent = true;
				// A per-surface-form test gives the same answer for every gloss, so only the first
				// one is tested.
				if (!test.perSurfaceForm()) {
					while (iter.hasNext() && isEquivalent) {
						index++;
						bit <<= 1;
						gloss = iter.next();
						if ((bitSet & bit) != 0) {
							boolean result2 = test.test(gloss, start, end,
									access);
							isEquivalent = result2 == result;
						}
					}
				}

				// if these glosses behave equivalently, just take the action
				// without splitting the bitSet
				if (isEquivalent) {
					int transIndex = result ? DecompositionRuleSet.INDEX_ON_TRUE : DecompositionRuleSet.INDEX_ON_FALSE;
					state = net.takeTransition(state, transIndex, -1);
					continue;
				}

				// The sets split at the first disagreeing gloss. For example, bitSet 0b111 with
				// gloss 0 true and gloss 1 false gives bit 0b010, bitSet1 0b101 and bitSet2 0b110;
				// if gloss 2 then tests true, bitSet2 becomes 0b010.
				int bitSet1 = bitSet;
				int bitSet2 = bitSet;
				if (result) {
					// The true set drops the disagreeing gloss, and the false set drops every
					// earlier gloss, since those agreed with the first.
					bitSet1 = bitSet1 & ~bit;
					bitSet2 = bitSet2 & ~(bit - 1);
				} else {
					bitSet2 = bitSet2 & ~bit;
					bitSet1 = bitSet1 & ~(bit - 1);
				}
				while (iter.hasNext()) {
					index++;
					bit <<= 1;
					gloss = iter.next();
					if ((bitSet & bit) != 0) {
						boolean result2 = test.test(gloss, start, end, access);
						if (result2)
							bitSet2 &= ~bit;
						else
							bitSet1 &= ~bit;
					}
				}
				// The true branch is followed by recursion, and the false branch by continuing
				// this loop with its own set.
				if (net.transitionPresent(state, DecompositionRuleSet.INDEX_ON_TRUE)) {
					int onTrue = net.transitionValue(state, DecompositionRuleSet.INDEX_ON_TRUE);
					execute(onTrue, bitSet1);
				}
				state = net.takeTransition(state, DecompositionRuleSet.INDEX_ON_FALSE, -1);
				bitSet = bitSet2;
			}
		}
	}

	private void process_output(int last, int bitSet) {
		// The hand-off is keyed by cur_state, the walk's entry state, not by the state where it
		// occurs.
		if (net.transitionPresent(last, DecompositionRuleSet.INDEX_NEXT_SEGMENT)) {
			int out_state = net.transitionValue(last, DecompositionRuleSet.INDEX_NEXT_SEGMENT);
			outStates.add(cur_state, out_state, bitSet);
		}
	}

	/**
	 * Single-gloss walk where each test picks exactly one branch, ending when a transition yields
	 * -1.
	 */
	final void execute(int last, Gloss gloss, int bitSet) {
		int state = last;
		do {
			process_output(state, bitSet);
			int testVal = net.takeTransition(state, DecompositionRuleSet.INDEX_TEST, 0);
			DecompositionAtom test = tests[testVal];
			boolean result = test.test(gloss, start, end, access);
			int transIndex = result ? DecompositionRuleSet.INDEX_ON_TRUE : DecompositionRuleSet.INDEX_ON_FALSE;
			state = net.takeTransition(state, transIndex, -1);
		} while (state != -1);
	}

	public void choose_final_path(FSAComponent last) {
		// Called on the first component with the chain's last; recursion reaches last before any
		// earlier component reads its successor's backPath.
		if (last == this) {
			if (access.isDecompositionUnfiltered()) {
				backPath.clear();
				return;
			}
			
			// Keeps every entry state that ties for the highest payload code.
			int max = -1;
			for (int i = 0; i < inStates.size(); i++) {
				int inState = inStates.get(i);
				int code = net.takeTransition(inState, DecompositionRuleSet.INDEX_PAYLOAD, -1);
				if (code > max) {
					max = code;
					backPath.clear();
					backPath.add(inState);
				} else if (code == max)
					backPath.add(inState);
			}
			// A winning code whose feature bits equal CODE_UNFILTERED empties the path, which
			// turns off filtering all the way back.
			if ((max & CODE_FEATURE_MASK) == CODE_UNFILTERED) {
				backPath.clear();
			}
		} else {
			FSAComponent comp = getNext();
			comp.choose_final_path(last);

			backPath.clear();
			IntArray nextBackPath = comp.backPath;
			// An empty successor path leaves this one empty too, so filtering is off for every
			// earlier component.
			if (nextBackPath.isEmpty())
				return;

			// else there is something on the backPath of the next guy
			bits = 0;
			// An entry state is kept when any of its hand-offs lands on the successor's path, and
			// its gloss bits join bits.
			for (int i = 0; i < outStates.getCount(); i++) {
				if (nextBackPath.contains(outStates.getOutNode(i))) {
					backPath.add(outStates.getInNode(i));
					bits |= outStates.getBitSet(i);
				}
			}
			assert bits != 0;
		}
	}

	/**
	 * Return the subset of glosses that is consistent with the optimal
	 * decomposition selected in choose_final_path.
	 */
	public GlossCollection filtered_glosses() {
		GlossCollection glosses = this.glosses;
		if (backPath.isEmpty())
			return glosses;
		if (bits == 0)
			return filtered_by_retesting();

		// find the first failing gloss
		Iterator<Gloss> iter = glosses.iterator();
		Gloss gloss = null;
		boolean isReachable = true;
		int bit = 1;
		while (isReachable && iter.hasNext()) {
			gloss = iter.next();
			if ((bits & bit) == 0)
				isReachable = false;
			bit <<= 1;
		}

		// The loop has already shifted bit past the failing gloss, so the later loop over iter
		// stays aligned with the gloss bits.
		if (isReachable)
			return glosses;
		GlossCollection result = new GlossCollection();
		Iterator<Gloss> iter2 = glosses.iterator();
		// Copies the glosses before the failing one; the identity match always occurs because
		// gloss came from this same collection.
		while (true) {
			Gloss gloss2 = iter2.next();
			if (gloss2 == gloss)
				break;
			result.add(gloss2);
		}
		// add remaining bits
		while (iter.hasNext()) {
			Gloss gloss2 = iter.next();
			if ((bits & bit) != 0)
				result.add(gloss2);
			bit <<= 1;
		}
		assert !result.isEmpty();
		return result;
	}

	/**
	 * Filters like filtered_glosses, but decides each gloss by re-running it from this path's
	 * entry states against the successor's backPath instead of reading bits.
	 */
	public GlossCollection filtered_by_retesting() {
		GlossCollection glosses = this.glosses;
		FSAComponent comp = getNext();
		IntArray nextBackPath = comp.backPath;
		Iterator<Gloss> iter = glosses.iterator();
		Gloss gloss = null;
		boolean isReachable = true;
		while (isReachable && iter.hasNext()) {
			gloss = iter.next();
			if (!reaches(backPath, gloss, nextBackPath))
				isReachable = false;
		}
		if (isReachable)
			return glosses;
		GlossCollection result = new GlossCollection();
		Iterator<Gloss> iter2 = glosses.iterator();
		while (true) {
			Gloss gloss2 = iter2.next();
			if (gloss2 == gloss)
				break;
			result.add(gloss2);
		}
		// add remaining bits
		while (iter.hasNext()) {
			Gloss gloss2 = iter.next();
			if (reaches(backPath, gloss2, nextBackPath))
				result.add(gloss2);
		}
		assert !result.isEmpty();
		return result;
	}

	/**
	 * Mirrors the single-gloss walk but returns true as soon as a hand-off lands in backPathMerge.
	 */
	boolean reaches(int last, Gloss gloss, IntArray backPathMerge) {
		int state = last;
		do {
			if (net.transitionPresent(state, DecompositionRuleSet.INDEX_NEXT_SEGMENT)) {
				int out_state = net.transitionValue(state, DecompositionRuleSet.INDEX_NEXT_SEGMENT);
				if (backPathMerge.contains(out_state))
					return true;
			}
			int testVal = net.takeTransition(state, DecompositionRuleSet.INDEX_TEST, 0);
			DecompositionAtom test = tests[testVal];
			boolean result = test.test(gloss, start, end, access);
			int transIndex = result ? DecompositionRuleSet.INDEX_ON_TRUE : DecompositionRuleSet.INDEX_ON_FALSE;
			state = net.takeTransition(state, transIndex, -1);
		} while (state != -1);
		return false;
	}

	boolean reaches(IntArray last, Gloss gloss, IntArray backPathMerge) {
		for (int i = 0; i < last.size(); i++) {
			// The local start hides the inherited field only in this loop; the called overload
			// still tests with the component's own start.
			int start = last.get(i);
			if (reaches(start, gloss, backPathMerge))
				return true;
		}
		return false;
	}

}
