package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Evaluates transitions breadth first, one annotation at a time, keeping a set of live states.
 * Only match strategies 3 and 4 are handled. Each match is pushed onto dStack, and a snapshot of
 * dStack is appended to matchBranches.
 */
public class EvaluatorStateSet implements JFSTEvaluationEngine {
	
	static String getCopyright() {
		return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
	}
	
	public EvaluatorStateSet(List<DoubleStack> matchBranches, DoubleStack dStack, Logger logger) {
		this.matchBranches = matchBranches;
		this.dStack = dStack;
		this.logger = logger;
	}

	/**
	 * Advances every state in current over the annotation under fsi and writes the survivors into
	 * next. Returns the first terminal state reached for this annotation, or null. next and
	 * evaluatedStates are always cleared first. fsi moves to the next annotation unless it was
	 * already invalid.
	 */
	StateData processStateSet(MixedTypeSetSubIterator fsi,
			List<StateData> current, List<StateData> next, BitSet evaluatedStates, boolean inDescend) throws FSTRunTimeException {

		AnnotationElement fsSlice = fsi.getAnnotationElement();
		StateData ss = null;
		int priority =0;// priority counter

		// The check below skips a target state only if it was already reached for this same
		// annotation, so the bitset must start empty on each call.
		evaluatedStates.clear();   // keeps track of those states we're already evaluated
		next.clear();             // the states for the next annotation

		if (!fsi.isValid())       // no further annotations
			return null;                   

		for(StateData sd : current) {

		// priority is the 1-based position of the state in current, and it is handed on to the
		// successors of that state.
		++priority;
		
		Transition tran = sd.trans;
		// When two states lead to the same next state, only the first in list order is expanded.
		if (evaluatedStates.get(tran.getNextStateNumber())) // statenumber of nextstate
			continue;                                    // already evaluated that
		MSymbol msym = tran.getSymbol().getMSymbol();
		
		
		if ( msym.isStateSetProcessible() == false) {
			throw new SSFailedException("EvaluatorStateSet.variable_test");
		}
		
		// A preceding symbol gets the end position of the nearest earlier path element that ends
		// somewhere else, or -1 if there is none.
		if ( msym.isPreceding() ) {
			int previousEnd = -1;
			StateData prevSd = sd.backReference;
			// walk back to the nearest earlier element that ends at a different position
			while ( prevSd != null ) {
				if (sd.ae.endPos != prevSd.ae.endPos) {
					previousEnd = prevSd.ae.endPos;
					break;
				}
				prevSd = prevSd.backReference;
			}
			msym.setPreviousEndPosition(previousEnd);
		}
		
		// do test
		AnnotationElement alternative = fsSlice;
		boolean matched = false;
		// Alternatives are tried in order. The first one that matches is stored in sd.ae, so the
		// built path records the alternative that actually matched.
		while (alternative != null) {
			if (msym.test(alternative.get())) { 
				matched = true; 
				break; 
			}
			alternative = alternative.getAlternative();
		}
		if (!matched)  {        // No alternative matched
			continue;
		}
		sd.ae = alternative;

		

		if (msym.isDescend()) {     // this is a unescaped "~" region
			if (inDescend) 
				throw new SSFailedException("EvaluatorStateSet.double_descend");
			AnnotationElement fa;
			fa = fsi.makeDown(msym.getDescendInto());
			if (fa != null) {
				fsi.moveDown(fa);
				// The argument order keeps an earlier terminal and only takes this result when
				// none was found yet.
				ss = replaceIfNonNull(processDescend(fsi,
						tran.getNextState(), evaluatedStates, next, sd, priority), ss);
							
				// Restores the outer position so that moveToNext below advances the outer level,
				// not the level that was descended into.
				fsi.moveTo(fsSlice);
			}
		}
		else                           // regular, non-descending transitions
		{
			// A no-advance symbol that reaches this point outside a descend is an ascend. With
			// assertions off, the ascend check below rejects it anyway.
			if (!inDescend && msym.isNoAdvance()) assert false;  
			// A matching ascend aborts the whole evaluation here. Ascends are only resumed by
			// processDescend once the lower level is used up.
			if (msym.isAscend()) {    // this is a unescaped @ region
				throw new SSFailedException("EvaluatorStateSet.@ascend");
			} else                     // non-descending non-ascending ordinary case
				ss = replaceIfNonNull(addNextStates(tran.getNextState(),
								fsSlice.getNext(), next, evaluatedStates, sd, priority), ss);
		}
	}

		// Moves on even when nothing matched. Callers stop looping once next comes back empty.
		fsi.moveToNext();

		return ss;
	}

	/**
	 * Runs the automaton over the annotations below the current one, starting from the successors
	 * of tran. fsi has already been moved down. No-advance ascend states still live when the lower
	 * level ends go on at the outer level, using the outer bitset es and the list viewed. Returns
	 * the first terminal found.
	 */
	private StateData processDescend(MixedTypeSetSubIterator fsi, Transition tran,
			BitSet es, List<StateData> viewed, StateData prior, int priority) throws FSTRunTimeException {

		// ~I  - ex: {@NnumBER} {ARTICLE}+ ~I+ @NnumBER {NN}*?
		// T0;
		// T0 [number] T1 [~ARTICLE] T1 [NUMBER] T2;
		// T2 [@ARTICLE] T2 [@NN] T2 [DOT] T3;
		//
		// State:  T0, Annot:  number        Temp list:    T1 [~ARTICLE]
		//                                   Viewed list: 
		// State:  T0, T1, Annot: ARTICLE    Temp list:    T2 [@ARTICLE]    T1 [~ARTICLE]
		//                                   Viewed list:
		//                                             (number)
		// State:  T0, T1, Annot:ARTICLE     Temp list:    T1 [~ARTICLE]    T2 [@NN]
		//                                   Viewed list:  T2 [@ARTICLE]
		//                                             (ARTICLE)
		// State:  T0,T1,T2                  Temp list:    T2 [@NN]
		//                                   Viewed list:  T1 [~ARTICLE]  T1 [~ARTICLE]
		//                                             (ARTICLE)
		// State:  T0,T1,T2(end)             Temp list:
		//                                   Viewed list:  T2 [@NN] T3 [DOT]  T1 [~ARTICLE]
		//                                             (NN)
		// Annot is managed by FiniteStateIterator
		// State is managed by StateData

		// first process the tran (which has the ~ at the beginning
		// the viewed list is only used to manage the state which tran to re-evaluate 
		// for @
		
		List<StateData> dcurrent = new ArrayList<StateData>();// states for the next annotation at the current level
		List<StateData> dnext    = new ArrayList<StateData>();// states created for the same annotation at a deeper level
		// A separate bitset, so that de-duplication at the lower level does not mark states at the
		// outer level as evaluated.
		BitSet descendBitSet = new BitSet();
		StateData rs = addNextStates(tran, fsi.getAnnotationElement(), dcurrent, descendBitSet, prior, priority);
		StateData res1;
		List<StateData> dt;

		// Stops at the end of the lower level or when no state survives.
		while (fsi.isValid() && !dcurrent.isEmpty()) {
			res1 = processStateSet(fsi, dcurrent, dnext, descendBitSet, true);
			rs = replaceIfNonNull(res1, rs);
			dt = dnext;
			dnext = dcurrent;
			dcurrent = dt;
		}
		
		for (StateData sd : dcurrent) {    // we escaped in conditions, but there were still states left
			MSymbol msym = sd.trans.getSymbol().getMSymbol();
			if (msym.isAscend() && msym.isNoAdvance() && !es.get(sd.trans.getNextStateNumber()) ) {
				rs = replaceIfNonNull(addNextStates(sd.trans.getNextState(),
						fsi.getAnnotationElement().getNext(), viewed, es, sd, priority), rs);
			}
		}
		return rs;
	}
	
	/**
	 * Seeds the state set from the start transitions. These states have no back reference, and
	 * their priority is their 1-based index in transList.
	 */
	private StateData processEmpties(List<Transition> transList, AnnotationElement fsSlice, 
										List<StateData> next, BitSet evaluatedStates) throws FSTRunTimeException {
		StateData ss = null;
		int priority = 0; // priority counter

		for (Transition tran : transList) {
			++priority;
			ss = replaceIfNonNull(addNextStates(tran, fsSlice, next, evaluatedStates, null, priority), ss);
		}

		return ss;
	}

	/**
	 * Returns val unless it is null, then orig. For example, (a, b) gives b and (a, null) gives a.
	 * At most call sites the running result is passed as val, so the first terminal found is kept.
	 */
	private <T>T replaceIfNonNull(T orig, T val) {
		return (val != null ? val : orig );
	}	
		
	// will process all non-empty transitions, returns the last (longest) final state that was found
	// null if none
	private StateData processLongestFirst(MixedTypeSetSubIterator fsi, List<Transition> transList) throws FSTRunTimeException {
		List<StateData> current;    // states for the next annotation at the current level
		List<StateData> next;       // states created for the same annotation at a deeper level
		List<StateData> tn;
		BitSet es;
		StateData ss;

		current = new ArrayList<StateData>();
		next = new ArrayList<StateData>();
		es = new BitSet();

		// first process the empty elements at the current level
		ss = processEmpties(transList, fsi.getAnnotationElement(), current, es);

		while (!current.isEmpty()) {
			// The order here is the reverse of the other call sites: a terminal reached at a later
			// annotation replaces an earlier one, which gives the longest match.
			ss = replaceIfNonNull(ss, processStateSet(fsi, current, next, es, false) );
			tn = next;
			next = current;
			current = tn;
		}
		return ss;
	}


	// Will process non-empty transitions only until the first final state is found
	private StateData processShortestFirst(MixedTypeSetSubIterator fsi, List<Transition> trans) throws FSTRunTimeException {
		List<StateData> current;    // states for the next annotation at the current level
		List<StateData> next;       // states created for the same annotation at a deeper level
		List<StateData> tn;
		BitSet es;
		StateData ss = null;
		
		current = new ArrayList<StateData>();
		next = new ArrayList<StateData>();
		es = new BitSet();

		// first process the empty elements at the current level
		ss = processEmpties(trans, fsi.getAnnotationElement(), current, es);

		// Stops at the first annotation that produces a terminal state.
		while (ss == null && !current.isEmpty() ) {           // now process the rest
			ss = processStateSet(fsi, current, next, es, false);
			tn = next;
			next = current;
			current = tn;
		}
		return ss;

	}
	
	// fsSlice is annotElm
	// current is current stateSets 
	private StateData addNextStates(Transition tran, AnnotationElement fsSlice, List<StateData> current, 
									BitSet evaluatedStates, StateData prior, int priority) throws FSTRunTimeException {
		MSymbol msym;
		StateData sd;
		StateData ss = null;
		AnnotationElement alternative;

		while (true) { // horizontal loop
			sd = new StateData(tran, fsSlice, prior, priority);
			// Marks the source state. processStateSet and the guard below check next-state numbers
			// against these marks.
			evaluatedStates.set(tran.getStateNumber());             // has been processed
			if (tran.isTerminal())  // final state // if state is terminal, then it need not be processed. Just the state data is returned
				return sd;

			msym = tran.getSymbol().getMSymbol();

			if (msym.isNoAdvance() && !msym.isDescend() && !msym.isAscend()) {
				// If test passes
				if (!evaluatedStates.get( tran.getNextStateNumber() ) ) {
					alternative = fsSlice;
					boolean matched = false;
					while (alternative != null) {
						if (msym.test(alternative.get())) {
							matched = true;
							break;
						}
						
						alternative = alternative.getAlternative();
					}
					if (matched) {
						sd.ae = alternative;		// Set the new annotation slice under alternative
						ss = replaceIfNonNull(addNextStates(tran.getNextState(), fsSlice, current, evaluatedStates, sd, priority), ss);
					}
				}

			} 
			else		// this includes ascends and descends
				current.add(sd);
			
			tran = tran.getNextAlternate();
			if (tran == null) break;
		}

		return ss;
	}

	@SuppressWarnings("serial")
	static class SSFailedException extends FSTRunTimeException {
		SSFailedException(String message) {
			super(MESSAGE_DIGEST, message, null);
		}

		private static final String MESSAGE_DIGEST = "com.ibm.talent.jfst.Fst_Annotator_Messages";
	}

	/**
	 * Recurses to the head of the path first, so elements are pushed in path order. The stack
	 * depth equals the path length. A null match expects dStack to be empty.
	 */
	private void constructPath(StateData match) {
		if (match == null) {
			assert dStack.empty();
			return;
		}
		constructPath(match.backReference);
				
		// A terminal element carries no annotation. It marks the point where a copy of the stack
		// is recorded.
		if ( match.trans.isTerminal()) {
			matchBranches.add(dStack.clone());
		}
		else {
			dStack.push(match.ae, match.trans);
		}
	}

	// Evaluates the transitions with the given match strategy and records the matched paths
	@Override
	public boolean process(MixedTypeSetSubIterator fsi, int matchStrategy, List<Transition> aList, CAS aCas) throws FSTRunTimeException {
		// Returns true for strategies 3 and 4 even when nothing matched. Any other strategy
		// returns false and evaluates nothing.
		try {
			switch (matchStrategy) {
				case Constants.matchLong: // longest match first
					constructPath(processLongestFirst(fsi, aList));
					return true;
				case Constants.matchShort:  // shortest match first
					constructPath(processShortestFirst(fsi, aList));
					return true;
				default:
					return false;
			}
		} catch (SSFailedException e) {
			logger.log(Level.WARNING, Messages.getFormattedMessage("warning.stateset_failed", e.getMessage()));
		} catch (StackOverflowError e) {
			logger.log(Level.WARNING, Messages.getMessage("warning.stateset_exploded"));
		}
		return false;
	}

	/**
	 * One node of a candidate path, linked backward to its predecessor.
	 */
	class StateData {
		@Override
		public String toString() {
			return "StateData [trans=" + trans + ", ae=" + ae + "]";
		}

		public StateData (Transition tr, AnnotationElement fle, StateData backref, int priority ) {
			ae = fle;
			trans = tr;
			backReference = backref;
			this.priority = priority;
		}
		Transition trans;
		AnnotationElement ae;
		StateData backReference; // to reconstruct the path found
		int priority;
	}

	final List<DoubleStack> matchBranches;
	final DoubleStack dStack;
	final Logger logger;
}
