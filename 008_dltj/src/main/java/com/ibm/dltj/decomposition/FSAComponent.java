/*
 * Tracks one segment of a compound decomposition as a set of states in a NetGeneric automaton. It
 * drives the segment's glosses through a tree of DecompositionAtom tests. next_state runs every
 * input state against the glosses, records each boundary output reached along with a bit set of
 * the glosses that led there, and seeds the following component's input states from those outputs.
 * When a chain is complete, choose_final_path is called on the first component; it recurses to the
 * last, keeps the best-scoring states, and on return walks the recorded outputs backwards into
 * each component's backPath and bits. filtered_glosses then keeps only the glosses on that path.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.util.IntArray;

import java.util.Iterator;

/**
 * A class to represent a component of a FSA decomposer.
 *
 *@see com.ibm.dltj.decomposition.FSADecomposer
 */
public final class FSAComponent extends Decomposer.Component<FSAComponent> {
    /**
     * Build in 'copyright' notice.
     *@return string containing copyright notice.
     */
    static String getCopyright() {
        return
            "\n\n"+
            "Licensed Materials - Property of IBM\n"+
            "5724-Z21 ASW16ZZ\n"+
            "(C) Copyright IBM Corp. 2003, 2013. All Rights Reserved.\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with"+" IBM Corp.\n"+
            "\n";
    } // getCopyright

    /**
     * The low four bits of a final code carry its feature; zero there means not final, as
     * final_code shows, and 0xC means unfiltered.
     */
    private static final int CODE_FEATURE_MASK = 15; // (used for #final_code)

    /**
     * Special code value to signal an exceptional situation.
     */
    private static final int CODE_EXCEPTION = 0x0;

    /** 
     * Special code value to signal that the FSA has not filtered 
     * out boundaries.
     */
    private static final int CODE_UNFILTERED = 0xC;

    /**
     * Copied into every clone by createNew and passed to each test.
     */
    ComponentList<FSAComponent> access;

    final NetGeneric net;
    final DecompositionAtom[] tests;
    /**
     * Automaton states this component starts from: the template starts at net.first_base(), and
     * later components get the previous component's outputs with duplicates removed.
     */
    final IntArray inStates;
    /**
     * One record per boundary output reached, holding the input state the walk started from, the
     * output state and the gloss bit set.
     */
    final DecompositionState outStates;
    /**
     * Input state of the walk in progress; process_output reads it so records name their starting
     * state even deep in the test tree.
     */
    int cur_state;
    /**
     * States of this component on the chosen final path; empty means no filtering.
     */
    final IntArray backPath;
    /**
     * OR of the gloss bit sets on the final path; zero makes filtered_glosses fall back to
     * retesting.
     */
    int bits;

    /**
     * Constructor used to build template components.  The resulting
     * component is then used as the model for cloning other components.
     */
    public FSAComponent(NetGeneric net, DecompositionAtom[] tests) {
        this.net = net;
        this.tests = tests;

        inStates = new IntArray();
        outStates = new DecompositionState();
        backPath = new IntArray();

        inStates.add(net.first_base());
    }

    @Override
    public FSAComponent createNew() {
        // The clone gets fresh state lists but shares the automaton, tests and list access.
        FSAComponent component = new FSAComponent(net, tests);
        component.access = access;
        return component;
    }

    @Override
    public int final_code() {
        // Takes the highest final-code transition (code 2) over all input states, with -1 where
        // one is absent; a result whose low four bits are zero, e.g. 0x20, also yields -1.
        int code = -1;
    
        for (int i = 0; i < inStates.size(); i++) {
            int state = inStates.get(i);
            code = Math.max(code, net.takeTransition(state, 2, -1)); // final code
        }
        return ((code & CODE_FEATURE_MASK) == 0)? -1 : code;
    }

    @Override
    public FSAComponent next_state() {
        GlossCollection glosses = this.glosses;
        final int gsize = glosses.size();

        // outStates is reused on every call, so old records must go first.
        outStates.clear();

        if (gsize < 2) {
            // At most one gloss: test it directly
            int bit = 0x1;

            for (Gloss gl : glosses) {
                for (int i = 0; i < inStates.size(); i++) {
                    cur_state = inStates.get(i);

                    execute(cur_state, gl, bit);
                }
                bit <<= 1;
            }
        } else if (gsize < 32) {
            // Several glosses, and we can store the information
            // about them in an integer bit set
            for (int i = 0; i < inStates.size(); i++) {
                cur_state = inStates.get(i);

                // For example, three glosses give the set 0b111, one bit per gloss in iteration
                // order.
                execute(cur_state, (1 << gsize) - 1);
            }
        } else {
            // Too many glosses for a bit set: test each one on its own
            for (Gloss gl : glosses) {
                for (int i = 0; i < inStates.size(); i++) {
                    cur_state = inStates.get(i);

                    execute(cur_state, gl, 0);
                }
            }
        }

        // No boundary reached means this split fails, and do_decompose moves on to its next match.
        if (outStates.isEmpty()) {
            return null;
        }

        // Compute unique input states
        FSAComponent rval = getNext();
        IntArray inStates = rval.inStates;

        inStates.clear();
        for (int i = 0; i < outStates.getCount(); i++) {
            inStates.add(outStates.getOutNode(i));
        }
        inStates.removeDuplicates();

        return rval;
    } // next_state

    /**
     * Walks the test tree from state for a set of glosses, splitting the set when the glosses
     * disagree. The true branch (code 6) is explored recursively and the false branch (code 5)
     * continues in this loop, until a state has no such transition; code 3 gives the test index,
     * defaulting to 0.
     */
    final void execute(int state, int gset) {
        while (state != -1) {
            process_output(state, gset);

            DecompositionAtom test = tests[net.takeTransition(state, 3, 0)]; // test index
            int bit = 0x1;
            int tval = 0;

            // need to find the first gloss before we can do tests
            Iterator<Gloss> iter = glosses.iterator();
            Gloss gl = iter.next();

            // Skips to the lowest gloss in the set; for example, gset 0b110 leaves bit at 0b010
            // and gl at the second gloss.
            while ((gset & bit) == 0) {
                ++tval;
                bit <<= 1;
                assert iter.hasNext();
                gl = iter.next();
            }

            // if only one gloss is left, run final transition
            if (gset == bit) {
                execute(state, gl, gset);

                return;
            }

            // test the gloss so far, and see if further tests match
            boolean test1 = test.test(gl, start, end, access);
            boolean match = true;

            // A per-surface-form test gives the same result for every gloss, so the first result
            // stands for the whole set.
            if (!test.perSurfaceForm()) {
                while (match && iter.hasNext()) {
                    ++tval;
                    bit <<= 1;
                    gl = iter.next();

                    // Glosses outside the set are skipped, and the first disagreement stops the
                    // scan with bit at that gloss.
                    if (((gset & bit) != 0) && (test.test(gl, start, end, access) != test1)) {
                        match = false;
                    }
                }
            }

            if (match) {
                int code = test1 ? 6 : 5; // true / false transition

                state = net.takeTransition(state, code, -1);
            } else {
                // bundle up the glosses by test result
                int pass = gset;
                int fail = gset;

                int m1;
                int m2;

                // m1 ends as the passing set and m2 as the failing set. For example, with gset
                // 0b111, a first gloss that passes and a second that fails give m1 = 0b101 and m2
                // = 0b110; the third gloss then clears its bit from m2 if it passes or from m1 if
                // it fails.
                if (test1) {
                    m1 = pass & ~bit; // gloss at bit failed the test
                    m2 = fail & ~(bit - 1); // glosses before bit passed the test
                } else {
                    m2 = fail & ~bit; // gloss at bit passed the test
                    m1 = pass & ~(bit - 1); // glosses before bit failed the test
                }
                while (iter.hasNext()) {
                    ++tval;
                    bit <<= 1;
                    gl = iter.next();

                    if ((gset & bit) == 0) {
                        continue;
                    }

                    if (test.test(gl, start, end, access)) {
                        m2 &= ~bit; // test passes
                    } else {
                        m1 &= ~bit; // test fails
                    }
                }

                // Passing glosses follow the true branch recursively, and failing ones carry on
                // along the false branch.
                if (net.transitionPresent(state, 6)) {
                    execute(net.transitionValue(state, 6), m1);
                }
                state = net.takeTransition(state, 5, -1);

                gset = m2;
            }
        }
    } // execute(state, gset)

    private void process_output(int state, int gset) {
        // The record names the walk's starting input state (cur_state), not the current state,
        // together with the boundary output (code 4).
        if (net.transitionPresent(state, 4)) { // boundary output
            int out = net.transitionValue(state, 4);

            outStates.add(cur_state, out, gset);
        }
    } // process_output

    /**
     * Follows one gloss down the test tree, taking the true or false branch at each state and
     * recording outputs with gset until no branch exists.
     */
    final void execute(int state, Gloss gl, int gset) {
        do {
            process_output(state, gset);

            DecompositionAtom f = tests[net.takeTransition(state, 3, 0)];
            int code = f.test(gl, start, end, access) ? 6 : 5;

            state = net.takeTransition(state, code, -1);
        } while (state != -1);
    } // execute(state,gl)

    @Override
    public void choose_final_path(FSAComponent next) {
        // Called on the first component with the last one as next; the recursion reaches the last
        // component, which picks its best final states, and then each earlier component keeps the
        // output records that land on its successor's backPath.
        if (next == this) {
            // Was the decomposition unfiltered?
            if (access.isDecompositionUnfiltered()) {
                backPath.clear();
            }else{
                // Find top score
                int top = -1;

                // Keeps every input state that ties for the highest final code.
                for (int i = 0; i < inStates.size(); i++) {
                    int state = inStates.get(i);
                    int code = net.takeTransition(state, 2, -1);
                    
                    if (code > top) {
                        top = code;
                        backPath.clear();
                        backPath.add(state);
                    } else if (code == top) {
                        backPath.add(state);
                    }
                }

                // Don't display unfiltered answers
                if ((top & CODE_FEATURE_MASK) == CODE_UNFILTERED) {
                    backPath.clear();
                }
            }
        } else {
            FSAComponent rval = getNext();
            rval.choose_final_path(next);

            backPath.clear();

            IntArray in = rval.backPath;

            // An empty successor path leaves this one empty too, so no filtering happens here.
            if (in.isEmpty()) {
                return;
            }
            bits = 0;

            for (int i = 0; i < outStates.getCount(); i++) {
                if (in.contains(outStates.getOutNode(i))) {
                    backPath.add(outStates.getInNode(i));
                    bits |= outStates.getBitSet(i);
                }
            }

            assert bits != 0;
        }
    } // choose_final_path

    @Override
    public GlossCollection filtered_glosses() {
        GlossCollection glosses = this.glosses;

        // Returns the collection itself when every gloss is on the path. Otherwise it copies the
        // glosses before the first one missing from bits, then adds the later glosses whose bit is
        // set; for example, bits 0b101 over three glosses keep the first and third.
        if (backPath.isEmpty()) {
            return glosses; // back path is irrelevant
        }
        if (bits == 0) {
            return filtered_by_retesting();
        }

        Iterator<Gloss> iter = glosses.iterator();
        Gloss last = null;
        boolean match = true;
        int bit = 0x1;

        while (match && iter.hasNext()) {
            last = iter.next();
            if ((bits & bit) == 0) {
                match = false;
            }
            bit <<= 1;
        }
        if (match) {
            return glosses; // everything occurs in path
        }

        GlossCollection rval = new GlossCollection();
        iter = glosses.iterator();

        for (;;) {
            Gloss gl = iter.next();

            if (gl == last) {
                break;
            }
            rval.add(gl);
        }
        while (iter.hasNext()) {
            Gloss curr = iter.next();

            if ((bits & bit) != 0) {
                rval.add(curr);
            }
            bit <<= 1;
        }

        assert(! rval.isEmpty());

        return rval;
    } // filtered_glosses

    /**
     * Makes the same selection as filtered_glosses, but a gloss counts as on the path when its
     * single-gloss walk from some backPath state reaches a boundary output in the next component's
     * backPath.
     */
    public GlossCollection filtered_by_retesting() {
        FSAComponent n = getNext();
        IntArray ar = n.backPath;

        Iterator<Gloss> iter = glosses.iterator();
        Gloss last = null;
        boolean match = true;

        while (match && iter.hasNext()) {
            last = iter.next();
            if (! reaches(backPath, last, ar)) {
                match = false;
            }
        }
        if (match) {
            return glosses; // everything occurs in path
        }

        GlossCollection rval = new GlossCollection();

        iter = glosses.iterator();
        for (;;) {
            Gloss gl = iter.next();
            if (gl == last) {
                break;
            }

            rval.add(gl);
        }
        while (iter.hasNext()) {
            Gloss curr = iter.next();

            if (reaches(backPath, curr, ar)) {
                rval.add(curr);
            }
        }

        assert(! rval.isEmpty());

        return rval;
    } // filtered_by_retesting

    /**
     * Replays the single-gloss walk of execute without recording anything, and returns true at the
     * first boundary output found in target.
     */
    boolean reaches(final int state, final Gloss gl, final IntArray target) {
        int s = state;

        do {
            if (net.transitionPresent(s, 4) &&
                target.contains(net.transitionValue(s, 4)))
            {
                return true;
            }

            DecompositionAtom f = tests[net.takeTransition(s, 3, 0)];
            int code = f.test(gl, start, end, access) ? 6 : 5;

            s = net.takeTransition(s, code, -1);
        } while (s != -1);
        return false;
    } // reaches

    boolean reaches(final IntArray path, final Gloss gl, final IntArray target) {
        for (int i = 0; i < path.size(); i++) {
            int state = path.get(i);

            if (reaches(state, gl, target)) {
                return true;
            }
        }
        return false;
    }
}
