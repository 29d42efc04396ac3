package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * This class handles state set evaluation.
 * 
 */
public class JFSTStateSet {

	/**
	 * Copyright message.
	 * @return The copyright.
	 */
	static String getCopyright() {
		return "\n\n" + "(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
	/**
	 * Set of match results
	 */
	final List<DoubleStack> matchBranches;

	/** 
	 * A stack for transitions we take.
	 */
	final DoubleStack dStack;

	/**
	 * Logger
	 */
	final Logger logger;

	/**
	 * Constructor
	 * @param matchBranches
	 * @param dStack
	 * @param logger
	 */
	public JFSTStateSet(
			List<DoubleStack> matchBranches,
			DoubleStack dStack,
			Logger logger){
		this.matchBranches = matchBranches;
		this.dStack = dStack;
		this.logger = logger;
	}

	/**
	 * Advances the state set over the current annotation and collects the next states.
	 * Returns a terminal state reached in this step, or null.
	 */
	StateData processStateSet(
			MixedTypeSetSubIterator mItr,
			List<StateData> stateInfos,
			List<StateData> nextStates,
			BitSet alreadySeenStateNumbers)
					throws FSTRunTimeException {

		AnnotationElement celsRoot = mItr.getAnnotationElement();

		int branchesTraversed = 0;

		StateData lastStateData = null;
		// Both are reset at the start of each step, since callers pass the same sets every step.
		alreadySeenStateNumbers.clear(); nextStates.clear();

		// At end of index nextStates stays empty, which ends the callers' loops, and the iterator
		// is not moved.
		if (!mItr.isValid()) return null;  // Reached end of indexing

		for (StateData st : stateInfos) {
			// One-based position of the entry in stateInfos, counting skipped ones; passed on as
			// the priority of states created from it.
			branchesTraversed += 1;

			Transition t = st.trans;
			// When two entries lead to the same state in one step, only the first is followed.
			if (alreadySeenStateNumbers.get(t.getNextStateNumber())) continue;

			MSymbol s = t.getSymbol().getMSymbol();
			if (!s.isStateSetProcessible()) {
				// Unsupported symbols abort the whole evaluation; process() catches this, logs it
				// and returns false.
				throw new SSFailedException("EvaluatorStateSet.variable_test");
			}

			if (s.isPreceding()) {
				// End position of the nearest earlier element that ends elsewhere, or -1 if none;
				// for back ends 7, 7, 4 from an entry ending at 7 it is 4.
				int previousEnd = -1;
				StateData back = st.backReference;
				while (back != null) {
					if (st.ae.endPos != back.ae.endPos) {
						previousEnd = back.ae.endPos;
						break;
					}
					back = back.backReference;
				}
				s.setPreviousEndPosition(previousEnd);
			}

			// By walking the prop. alternates, we are effectively
			//   creating alternates in the FST

			// maintain the same cel root to reset to for each state set 
			AnnotationElement cel = celsRoot;

			// The first alternative passing the test is used; later ones are not tried.
			while (cel != null) {
				if (s.test(cel.get())) break;
				cel = cel.getAlternative();
			}
			if (cel == null) continue; // No match... go to the next state set entry

			// Records which alternative matched, for constructPath.
			st.ae = cel;

			if (s.isDescend()) {
				AnnotationElement down = mItr.makeDown(s.getDescendInto());
				// A null result means there is nothing to descend into, and the entry is dropped.
				if (down != null) {
					mItr.moveDown(down);

					// processDescend moves the iterator; it is returned to celsRoot afterwards so
					// later entries test the same element. An earlier terminal found in this step
					// is kept over a later one.
					lastStateData = replaceIfNonNull(
							processDescend(mItr, t.getNextState(), alreadySeenStateNumbers, nextStates, st, branchesTraversed), 
							lastStateData);

					// Reset time
					mItr.moveTo(celsRoot);
				} else {
					continue;
				}
			} else {
				// Typical token; empty transitions were already expanded
				assert !s.isNoAdvance();
				if (s.isAscend()) {
					// Ascends are only supported as noadvance
					throw new SSFailedException("EvaluatorStateSet.@ascend");
				} else{
					// Next states start at the element after celsRoot, not after the matched
					// alternative.
					lastStateData = replaceIfNonNull(
							addNextStates(t.getNextState(), celsRoot.getNext(), nextStates, alreadySeenStateNumbers, st, branchesTraversed), 
							lastStateData);
				}
			}
		}
		// One step advances the iterator by exactly one element.
		mItr.moveToNext();
		return lastStateData;
	}  

	/**
	 * Runs a nested state-set evaluation over the descended elements until they end or no states
	 * remain; only ascending no-advance states then continue at the outer level.
	 */
	private StateData processDescend(
			MixedTypeSetSubIterator mItr,
			Transition stateSetT,
			BitSet alreadySeenStateNumbers,
			List<StateData> nextStates,
			StateData backRef,
			int branchesTraversed) throws FSTRunTimeException {

		// Create new state sets
		List<StateData> set1 = new ArrayList<StateData>();
		List<StateData> set2 = new ArrayList<StateData>();
		BitSet InitializedStates = new BitSet();

		StateData lastStateData1 = null;
		lastStateData1 = addNextStates(stateSetT, mItr.getAnnotationElement(), set1, InitializedStates, backRef, branchesTraversed);

		while (mItr.isValid() && !set1.isEmpty()) {
			
			lastStateData1 = replaceIfNonNull(
					processStateSet(mItr, set1, set2, InitializedStates), 
					lastStateData1);

			// Swap the sets
			List<StateData> temp = set1;
			set1 = set2;
			set2 = temp;
		}

		// Evaluate remaining empty transitions.
		for (StateData st : set1) {
			MSymbol s = st.trans.getSymbol().getMSymbol();
			if (s.isAscend() && s.isNoAdvance()
					&& !alreadySeenStateNumbers.get(st.trans.getNextStateNumber())){ 
				lastStateData1 = replaceIfNonNull(
						addNextStates(st.trans.getNextState(), mItr.getAnnotationElement().getNext(), nextStates, alreadySeenStateNumbers, st, branchesTraversed),
						lastStateData1);
			}
		}

		return lastStateData1;
	}  

	/**
	 * Expands the given states at the given annotation element.
	 * @param children
	 * @param me
	 * @param nextStates
	 * @param alreadySeenStateNumbers
	 * @return a terminal state reached, or null
	 * @throws FSTRunTimeException
	 */
	private StateData processEmpties(
			List<StateData> children,
			AnnotationElement me,
			List<StateData> nextStates,
			BitSet alreadySeenStateNumbers)
					throws FSTRunTimeException {

		StateData lastStateData1 = null;
		for(StateData st: children) {
			lastStateData1 = replaceIfNonNull(
					addNextStates(st.trans, me, nextStates, alreadySeenStateNumbers, st.backReference, st.priority), 
					lastStateData1);
		}
		return lastStateData1;
	}

	/**
	 * Returns replacement unless it is null; call sites differ in which argument holds the new
	 * result.
	 */
	private <T> T replaceIfNonNull (T original, T replacement) {
		return replacement != null ? replacement : original;
	}

	/**
	 * returns the longest-first match of the state set
	 */
	private StateData processLongestFirst(
			MixedTypeSetSubIterator mItr,
			List<StateData> stateInfos)
					throws FSTRunTimeException {

		List<StateData> set1 = new ArrayList<StateData>();
		List<StateData> set2 = new ArrayList<StateData>();
		BitSet alreadySeenStateNumbers = new BitSet();


		StateData lastStateData1 = processEmpties(stateInfos, mItr.getAnnotationElement(), set1, alreadySeenStateNumbers);

		while (!set1.isEmpty()) {
			// A terminal from a later step replaces an earlier one, so the longest match wins.
			lastStateData1 = replaceIfNonNull(
					lastStateData1, 
					processStateSet(
							mItr, set1, set2, 
							alreadySeenStateNumbers));

			// Swap the sets
			List<StateData> temp = set1;
			set1 = set2;
			set2 = temp;
		}

		return lastStateData1;
	}

	/**
	 * returns the shortest-first match of the state set
	 */
	private StateData processShortestFirst(
			MixedTypeSetSubIterator mItr,
			List<StateData> stateInfos)
					throws FSTRunTimeException {

		// Create new state sets
		List<StateData> set1 = new ArrayList<StateData>();
		List<StateData> set2 = new ArrayList<StateData>();
		BitSet alreadySeenStateNumbers = new BitSet();

		StateData lastStateData1= processEmpties(stateInfos, mItr.getAnnotationElement(), set1, alreadySeenStateNumbers);

		// Stops at the first step that reaches a terminal, giving the shortest match.
		while (lastStateData1 == null && !set1.isEmpty()) {
			lastStateData1 = processStateSet(mItr, set1, set2, alreadySeenStateNumbers);

			// Swap the sets
			List<StateData> temp = set1;
			set1 = set2;
			set2 = temp;
		}

		return lastStateData1;
	}  

	/**
	 * This method explodes the given transition and its alternates. Empty transitions
	 * are evaluated immediately, all other transitions are added to nextStates.
	 * It returns the state of a terminal transition reached, or null.
	 */
	private StateData addNextStates(Transition parent, AnnotationElement ae, List<StateData> nextStates, BitSet alreadySeenStateNumbers, StateData backRef, int branchesTraversed) 
			throws FSTRunTimeException {

		Transition t = parent;

		StateData lastStateData2 = null;
		do {
			StateData st = new StateData(t, ae, backRef, branchesTraversed);

			// Marked before expansion, so a cycle of empty transitions stops at the check below.
			alreadySeenStateNumbers.set(t.getStateNumber());
			
			if (t.isTerminal()) {
				// A terminal ends the expansion; alternates after it are not visited.
				return st;
			}

			MSymbol s = t.getSymbol().getMSymbol();

			if (s.isNoAdvance() && !s.isDescend() && !s.isAscend()) {
				// Empty transition. Evaluate it now.
				if (!alreadySeenStateNumbers.get(t.getNextStateNumber())) {

					// Walk alternates
					AnnotationElement valueItr = ae;
					while (valueItr != null) {
						if (s.test(valueItr.get())) break;
						valueItr = valueItr.getAlternative();
					}                
					if (valueItr != null) {
						st.ae = valueItr;
						lastStateData2 = replaceIfNonNull(
								addNextStates(t.getNextState(), ae, nextStates, alreadySeenStateNumbers, st, branchesTraversed), 
								lastStateData2);
					}
				}
			} else {
				// Consuming transitions wait for the next step.
				nextStates.add(st);
			}
			t = t.getNextAlternate();                
		} while (t != null);
		return lastStateData2;
	}

	/**
	 * Rebuilds the matched path by following the back references recursively,
	 * pushing each transition onto the stack and recording a match branch at a terminal.
	 */
	private void constructPath(StateData m) {

		// Recursion reaches the start of the path first, so transitions are pushed in match order;
		// the stack must be empty on entry.
		if (m == null) {
			assert(dStack.empty());
			return;
		}

		// Recur: construct the path
		constructPath(m.backReference);

		if (m.trans.isTerminal()) {
			// Leaf, push onto matchBranches
			matchBranches.add(dStack.clone());
		} else {
			dStack.push(m.ae, m.trans);
		}
	}

	/**
	 * perform state set processing
	 * 
	 * @param mItr
	 * @param localMatchRegime
	 * @param localFStates
	 * @return true if the match regime is handled and processing did not fail
	 * @throws FSTRunTimeException
	 */
	public boolean process(
			MixedTypeSetSubIterator mItr,
			int localMatchRegime,
			List<StateData> localFStates) throws FSTRunTimeException {

		try {

			switch (localMatchRegime) {
			// Regime 3 is longest-first and 4 shortest-first; any other regime returns false for
			// the caller to handle.
			case Constants.matchLong:               
				constructPath(processLongestFirst(mItr, localFStates));        
				return true;                               

			case Constants.matchShort:
				constructPath(processShortestFirst(mItr, localFStates));        
				return true;

			default:
				return false;
			}

		} catch (SSFailedException e){
			// State-set failures are logged and reported as false rather than thrown.
			logger.log(Level.WARNING, Messages.getFormattedMessage("warning.stateset_failed", e.getMessage()));
			return false;
		}  
	}

	/**
	 * 
	 * <p/> A state set Exception.
	 * 
	 */
	static class SSFailedException extends FSTRunTimeException {
		private static final String  MESSAGE_DIGEST = "com.ibm.talent.jfst.Fst_Annotator_Messages";

		/**
		 * Exception constructor
		 * @param key
		 */
		SSFailedException(String key) {
			// No message arguments are passed.
			super(MESSAGE_DIGEST, key, null);
		}
	}
}
