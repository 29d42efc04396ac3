package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;
import com.ibm.talent.jfst.symbol.TSymbol;
import com.ibm.talent.jfst.symbol.VSymbol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.uima.cas.CAS;
import org.apache.uima.util.Logger;

/**
 * An NFA/FST technique based on an iterative evaluation method
 * that marks each state, transition as it is visited for later reference
 *
 */
public class EvaluatorMemoized implements JFSTEvaluationEngine {

    /**
     * matchBranches receives cloned stacks of finished paths, and dStack is the path being
     * followed. Both are supplied by the caller.
     */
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
    public EvaluatorMemoized(List<DoubleStack> matchBranches, DoubleStack dStack, Logger logger) {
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
        // First the same transition is tried on the next alternative annotation at this position.
        // Once those run out, the reader goes back to the first alternative and the next alternate
        // transition is returned. A null return ends the loop in processState.
        if( theReader.moveToAlternative()) {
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
                    bTest = theReader.hasUp(/*ignoreState *state */!sym.isNoAdvance());
                }
            }

            theAnnotation.setStoredResult(trans, bTest ? AnnotationElement.TRUE : AnnotationElement.FALSE);
        } else {
            bTest = (nResult == AnnotationElement.TRUE);
        }

        if (bTest) {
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
        // Tests one transition on the reader's current element. On success it pushes the
        // transition, moves the reader and returns the next state. On failure it leaves the reader
        // on that element and returns an alternative.
        AnnotationElement down = null;
        final AnnotationElement theAnnotation = theReader.getAnnotationElement();

        // evaluate symbol - maybe this symbol requires a particular 'position' to be ensure e.g. a 'greedy reluctant qualifier'
        if (sym.isPreceding()) {
            // the symbol looks back: give it the end position of the previous match
            if (dStack.last_element == 0) {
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
            // Ascend advances first and then checks for an upper level. On failure the reader is
            // moved back, because getAlternative works from the current position.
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

        final TSymbol tsym = trans.getSymbol().getTSymbol();

        // tsym !=null means that we record a new post (after symbol test, and the new location is valid)
        PostPairList pp = postList;
        // Only transitions with a TSymbol extend the post chain; otherwise the current chain
        // carries over unchanged.
        if (tsym != null) {
            pp = makePostPair(tsym, theAnnotation, postList);
        }
        // Prunes a step that lands on a configuration (element, next state, post chain) already
        // reached since traverseBranch started this branch. This also stops cycles of
        // non-advancing transitions that add no post.
        if( wasVisited(theReader.getAnnotationElement(), trans.getNextState(), pp) ) {
            theReader.moveTo(theAnnotation);
            return getAlternative(trans, theReader);
        }

        // any ascend / descend has already been evaluated
        // The chain before this step is stored as this entry's extra, so backtracking restores it;
        // postList changes only after the visited check passes.
        dStack.push(theAnnotation, trans, postList);
        postList = pp;

        VSymbol vs = trans.getSymbol().getVSymbol();
        if (vs != null) {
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

                // Returning false makes traverseBranch stop backtracking, leaving dStack as the
                // matched path.
                if (longMode == Constants.matchFirst) {
                    // no need to explore other alternatives
                    return false;
                } else {
                    // yeah, add that to the stash, but need to continue with alternatives
                    trans = trans.getNextAlternate();
                }
            } else /* non-terminal case */ {
                MSymbol sym = trans.getSymbol().getMSymbol();
                trans = testAndStep(sym, theReader, trans);
            }
        }
        return true;
    }

    CAS _tcas;
    PostPairList postList;

    /**
     * traverses one branch, backtracking over the stack as long as needed
     * @throws FSTRunTimeException
     */
    private final void traverseBranch(MixedTypeSetSubIterator theReader, int longMode, Transition branch) throws FSTRunTimeException {
        // always work the same way - start at leftmost annotation
        visited.clear();
        // Visited configurations and shared post pairs apply to one start branch only; keeping
        // them would prune paths of the next branch.
        postPairSet.clear();
        theReader.moveToFirst();

        // processState returns true when its transitions run out. The top entry is then read
        // before pop discards it: the reader returns to its element, postList to its extra, and
        // the next alternative of its transition is tried. The loop stops when the stack is empty
        // or matchFirst succeeded.
        while (processState(theReader, longMode, branch) && !dStack.empty()) {
            // backtrack necessary
            theReader.moveTo(dStack.peekAnnotation());
            branch = dStack.peekTransition();
            this.postList = (PostPairList) dStack.peekExtra();
            dStack.pop();
            branch = getAlternative(branch, theReader);
        }
    }

    @Override
    public boolean process(MixedTypeSetSubIterator theReader, int longMode, List<Transition> branches, CAS tcas) throws FSTRunTimeException {
        _tcas = tcas;
        try {
            for (Transition trans : branches) {
                // all states of interest
                traverseBranch(theReader, longMode, trans);
            } // for branches.add
        } finally {
            // Reset even on exceptions, so the next call starts without posts.
            this.postList = null;
        }

        return true;
    }

    Map<PostPairList,PostPairList> postPairSet = new HashMap< PostPairList,  PostPairList>();

    // returns the shared instance equal to the requested post pair
    final PostPairList makePostPair(TSymbol postSym, AnnotationElement cae, PostPairList prevList) {
        // Interns post pairs: equal pairs map to one shared instance, which lets
        // PostPairList.equals compare predecessors by reference.
        PostPairList searchForPrev = new PostPairList(postSym, cae, prevList);
        PostPairList ppl = postPairSet.get(searchForPrev);
        if( ppl != null ) {
            return ppl;
        }
        postPairSet.put( searchForPrev, searchForPrev);

        return searchForPrev;        
    }

    boolean wasVisited(AnnotationElement cae, Transition nextState, PostPairList posts) {
        // Invalid elements such as the terminator are never recorded, so steps onto them are never
        // pruned.
        if( !cae.isValid() ) {
            return false;
        }
        Configuration conf = new Configuration(cae, nextState, posts);
        if( visited.contains(conf) ) {
            return true;
        }
        visited.add(conf);
        return false;
    }

    Set<Configuration> visited = new HashSet<Configuration>();
    
    static class Configuration {
        final AnnotationElement ae;
        final Transition trans;
        final PostPairList posts;

        public Configuration(AnnotationElement ae, Transition trans, PostPairList posts) {
            this.ae = ae;
            this.trans = trans;
            this.posts = posts;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ae.hashCode();
            result = prime * result + trans.hashCode();
            result = prime * result + ((posts == null) ? 0 : posts.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if( this == obj ) { return true; }
            if( obj == null ) { return false; }
            // Casts without a type check; only Configurations are stored in visited.
            Configuration other = (Configuration) obj;
            if( !ae.equals(other.ae) ) { return false; }
            // Transitions are compared by reference and elements by fsRef.
            if( trans != other.trans ) { return false; }
            if( posts == null ) {
                if( other.posts != null ) { return false; }
            } else if( !posts.equals(other.posts) ) { return false; }
            return true;
        }

        @Override
        public String toString() {
            return trans.getStringSymbol() + " on " + ae;
        }
    }    

    /**
     * keeps track of a tsym, located on a path, that has been run. The path is built of a linked list of POST's (by predecessor).
     * Instances are shared through makePostPair, so predecessors can be compared by reference.
     */
    static class PostPairList {
        final TSymbol post;
        final AnnotationElement where;
        final PostPairList prev;
        final int hash;
        
        public PostPairList(TSymbol post, AnnotationElement where, PostPairList prev) {
            this.post = post;
            this.where = where;
            this.prev = prev;
            // Shift binds tighter than xor. With no predecessor, where's fsRef 5 and post hash h,
            // the result is (1<<1) ^ (5<<1) ^ h = 2 ^ 10 ^ h = 8 ^ h.
            this.hash = (prev == null ? 1 : prev.hash) << 1 ^ ( where.hashCode() << 1 ) ^ post.hashCode();
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
              if( this == obj ) { return true; }
              if( obj == null ) { return false; }
              PostPairList other = (PostPairList) obj;
              
              // for where
              if( !where.equals(other.where) ) { return false; }
              
              // for prev
              /* no ".equals" needed here since instances are shared through makePostPair */
              if( prev != other.prev ) { return false; }
              
              // post - cannot be null on both sides
              if( post != other.post ) { return false; }
              return true;
        }

        @Override
        public String toString() {
          return post.getSymbolString() + "," + where + ">" + prev;
        }
        
    }        
}
