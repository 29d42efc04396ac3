package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;
import com.ibm.talent.jfst.symbol.VSymbol;

import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Same depth-first search with backtracking over dStack as EvaluatorMemoized, but without visited
 * pruning. Instead a wall-clock limit aborts the evaluation, and cacheable symbols reuse test
 * results stored on the annotation elements.
 */
public class EvaluatorRecursive implements JFSTEvaluationEngine {

    final List<DoubleStack> matchBranches;
    final DoubleStack dStack;
    final Logger logger;

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2006, 2013.\n\n";
    }

    /**
     * @param matchBranches
     * @param dStack
     * @param logger
     */
    public EvaluatorRecursive(List<DoubleStack> matchBranches, DoubleStack dStack, Logger logger) {
        this.matchBranches = matchBranches;
        this.dStack = dStack;
        this.logger = logger;
    }

    /**
     * go to alternative
     *
     * @return the transition to try next
     */
    private Transition getAlternative(Transition currentTransition, MixedTypeSetSubIterator theReader) {
        // Annotation alternatives at this position are used up before the next alternate
        // transition is tried. A null return ends the loop in processState.
        if (theReader.moveToAlternative()) {
            return currentTransition;
        } else {
            theReader.moveToFirstAlternative();
            return currentTransition.getNextAlternate();
        }
    }

    /**
     * @return the next transition to follow
     * @throws FSTRunTimeException
     */
    private Transition testAndStepCaching(MSymbol sym, MixedTypeSetSubIterator theReader, Transition trans) throws FSTRunTimeException {
        // make lookup into mark table
        final AnnotationElement theAnnotation = theReader.getAnnotationElement();
        AnnotationElement down = null;
        boolean bTest;
        // Results are cached per element and symbol number, so a cached result is shared by every
        // transition with the same symbol number. The cached value already includes the descend
        // and ascend checks.
        int nResult = theAnnotation.getStoredResult(trans);

        if (nResult == AnnotationElement.NONE) {
            // evaluate symbol - maybe this symbol requires a particular 'position' to be ensure e.g. a 'greedy reluctant qualifier'
            if (sym.isPreceding()) {
                // the symbol looks back: give it the end position of the previous match
                if (dStack.last_element == 0) // empty()
                {
                    sym.setPreviousEndPosition(Integer.MAX_VALUE);
                } else {
                    sym.setPreviousEndPosition(dStack.getLastPosition());
                }
            }

            bTest = sym.test(theAnnotation.get());

            if (bTest) {
                if (sym.isDescend()) {
                    down = theReader.makeDown(sym.getDescendInto());
                    if (down == null) {
                        // failed condition
                        bTest = false;
                    }
                }

                if (sym.isAscend()) {
                    // For ascending symbols hasUp alone decides the stored result.
                    bTest = theReader.hasUp(/*ignoreState *state */!sym.isNoAdvance());
                }
            }

            theAnnotation.setStoredResult(trans, bTest ? AnnotationElement.TRUE : AnnotationElement.FALSE);
        } else {
            bTest = (nResult == AnnotationElement.TRUE);
        }

        if (bTest) {
            // Pushed before the reader moves, so backtracking returns the reader to the matched
            // element.
            dStack.push(theAnnotation, trans);

            VSymbol vs = trans.getSymbol().getVSymbol();
            if (vs != null) {
                vs.post(_tcas, theAnnotation.get(), /*producedBy*/ null);
            }

            // symbol eval passed, advance iterator  - but only if not MoveAt
            if (!sym.isNoAdvance()) {
                theReader.moveToNext();
            }

            if (sym.isDescend()) {
                // After a cache hit no down element was built yet, so it is made here.
                if (down == null) {
                    down = theReader.makeDown(sym.getDescendInto());
                }
                theReader.moveDown(down);
            } else if (sym.isAscend()) {
                theReader.moveUp();
            }

            return trans.getNextState();
        }

        // symbol evaluated to false, try an alternate transition
        return getAlternative(trans, theReader);
    }

    /**
     * @return the next transition to follow
     * @throws FSTRunTimeException
     */
    private Transition testAndStep(MSymbol sym, MixedTypeSetSubIterator theReader, Transition trans) throws FSTRunTimeException {
        AnnotationElement down = null;
        final AnnotationElement theAnnotation = theReader.getAnnotationElement();

        // evaluate symbol - maybe this symbol requires a particular 'position' to be ensure e.g. a 'greedy reluctant qualifier'
        if (sym.isPreceding()) {
            // the symbol looks back: give it the end position of the previous match
            if (dStack.last_element == 0) {
                // No previous match yet, so the look-back bound is Integer.MAX_VALUE.
                sym.setPreviousEndPosition(Integer.MAX_VALUE);
            } else {
                sym.setPreviousEndPosition(dStack.getLastPosition());
            }
        }

        if (!sym.test(theAnnotation.get())) {
            return getAlternative(trans, theReader);
        }

        // now descend and ascend as required by sym
        if (sym.isDescend()) {
            down = theReader.makeDown(sym.getDescendInto());
            if (down == null) {
                // failed condition
                return getAlternative(trans, theReader);
            }
            theReader.moveDown(down);
        } else if (sym.isAscend()) {
            if (!sym.isNoAdvance()) {
                theReader.moveToNext();
            }
            if (!theReader.hasUp(/*ignoreState*/false)) {
                // failed condition
                theReader.moveTo(theAnnotation);
                return getAlternative(trans, theReader);
            }
            theReader.moveUp();
        } else // advance
        {
            if (!sym.isNoAdvance()) {
                theReader.moveToNext();
            }
        }

        // any ascend / descend has already been evaluated
        dStack.push(theAnnotation, trans);

        VSymbol vs = trans.getSymbol().getVSymbol();
        // Skips the post on the terminator, which has no annotation.
        if (vs != null && theAnnotation.isValid()) {
            vs.post(_tcas, theAnnotation.get(), /*producedBy*/ null);

        }

        return trans.getNextState();
    }

    /**
     * follows transitions starting at the given one and records every branch that reaches a terminal
     *
     * @param theReader
     * @return false if the search stopped at the first match (matchFirst), true otherwise
     * @throws FSTRunTimeException
     */
    private boolean processState(MixedTypeSetSubIterator theReader, int longMode, Transition trans) throws FSTRunTimeException {
        while (trans != null) {
            // Checked on every step; a time-out passes up through all callers to process.
            checkClock();

            if (trans.isTerminal()) {
                // reached terminal on this branch
                if ((matchBranches.size() == 0) || (longMode == Constants.matchAll)) {
                    matchBranches.add(dStack.clone());
                } else {
                    int nlen = dStack.getLastPosition();
                    int olen = matchBranches.get(0).getLastPosition();
                    // if the new path is longer then replace the recorded branch with the new one
                    if ((longMode == Constants.matchLong) && (nlen > olen)) {
                        matchBranches.set(0, dStack.clone());
                    } else /* if the new path is shorter then replace the recorded branch with the new one */ {
                        if ((longMode == Constants.matchShort) && (nlen < olen)) {
                            matchBranches.set(0, dStack.clone());
                        }
                    }
                }

                if (longMode == Constants.matchFirst) {
                    // no need to explore other alternatives
                    return false;
                } else {
                    // yeah, add that to the stash, but need to continue with alternatives
                    trans = trans.getNextAlternate();
                }
            } else /* non-terminal case */ {
                MSymbol sym = trans.getSymbol().getMSymbol();
                // Only cacheable symbols go through the stored results on the element.
                if (sym.isCacheable()) {
                    trans = testAndStepCaching(sym, theReader, trans);
                } else {
                    trans = testAndStep(sym, theReader, trans);
                }
            }
        }
        return true;
    }

    CAS _tcas;
    private long mStartTime;
    /**
     * Limit in milliseconds for one process call across all its branches, shared by all instances.
     * A negative value disables the check.
     */
    private static long maxTime = 100;

    /**
     * traverses one branch, backtracking over the stack as long as needed
     * @throws FSTRunTimeException
     */
    private final void traverseBranch(MixedTypeSetSubIterator theReader, int longMode, Transition branch) throws FSTRunTimeException {
        // always work the same way - start at leftmost annotation
        theReader.moveToFirst();
        // processState returns true when its transitions run out. The top entry is read before pop
        // discards it, and the search resumes with the alternative of its transition on its
        // element.
        while (processState(theReader, longMode, branch) && !dStack.empty()) {
            // backtrack necessary
            theReader.moveTo(dStack.peekAnnotation());
            branch = dStack.peekTransition();
            dStack.pop();
            branch = getAlternative(branch, theReader);
        }
    }

    @Override
    /**
     * traverses all given branches
     * @return false if the evaluation timed out, true otherwise
     * @throws FSTRunTimeException
     */
    public boolean process(MixedTypeSetSubIterator theReader, int longMode, List<Transition> branches, CAS tcas) throws FSTRunTimeException {
        try {
            setClock();
            _tcas = tcas;

            for (Transition trans : branches) {
                // all states of interest
                traverseBranch(theReader, longMode, trans);
            } // for branches.add
            return true;
        } catch (EvaluatorRecursive.TimeOutException time_out) {
            // drop all results of the timed-out evaluation
            logger.log(Level.WARNING, Messages.getMessage("warning.recursive_timedout"));
            // A timed-out call returns no matches. dStack.clear resets to the sentinel without
            // unwinding symbol state.
            matchBranches.clear();
            dStack.clear();
            return false;
        }
    }

    private boolean checkClock() throws EvaluatorRecursive.TimeOutException {
        if (maxTime < 0) {
            return true;
        }
        long diff = System.currentTimeMillis() - this.mStartTime;

        if (diff > maxTime) {
            throw new TimeOutException();
        }
        return true;
    }

    private void setClock() {
        this.mStartTime = System.currentTimeMillis();
    }

    static class TimeOutException extends FSTRunTimeException {

        TimeOutException() {
            super("time-out", null);
        }
    }
}
