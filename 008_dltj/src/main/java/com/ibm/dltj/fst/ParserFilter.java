package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NonDeterministicBuildNode;
import com.ibm.dltj.netgeneric.NonDeterministicNodeAdapter;
import com.ibm.dltj.netgeneric.PayloadManipulator;
import com.ibm.dltj.netgeneric.Statistics;
import com.ibm.dltj.util.SetIndexManipulable;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A net_generic derived State Machine which takes an utf string and creates a
 * bitset which is the N final states in which the machine may be in.
 *
 * @TuneFor Traversal
 */
public final class ParserFilter
        implements com.ibm.dltj.netgeneric.Initializer,
                com.ibm.dltj.netgeneric.Statistics {
    static String copyright() {return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";}

    /**
     * the net.
     */
    final NetGeneric net;

    /**
     * At lower cardinalities, single int sets are used instead; null then.
     */
    SetIndexManipulable sets = null;

    /**
     * All of the known types and their indicies.
     */
    final Map<String, Integer> types_map;

    /**
     * In the types_map, the next free index.
     * <p>
     * NOTE: User type indicies start at INDEX_FIRST_LINK so the lower
     * indicies can be non-type indicies.
     */
    int free_index;

    /**
     * To be an int rather than a bitset, the highest rule must be less than
     * this.
     */
    final static int INTSET_RULE_LIMIT = 31;

    /**
     * Reserved index.
     */
    final static int INDEX_RESERVED = 2;

    /**
     * Returned for a type that isn't mapped.
     */
    public final static int INDEX_UNMAPPED = 1;

    /**
     * and the key to an integer set.
     */
    final static int INDEX_SETID = 3;

    /**
     * And the first of the user types.
     */
    final static int INDEX_FIRST_LINK = 4;

    /**
     * Payload manipulator storing small sets as int masks (value+1 is the mask).
     */
    class IntSetManipulator implements com.ibm.dltj.netgeneric.PayloadManipulator {
        /**
         * Stored values are mask-1, so the empty set is -1 and rules {0,2} (mask 5) are stored as
         * 4. Every operation adds 1, combines the masks and subtracts 1 again. No storage is held,
         * so dereference and reference have nothing to track.
         */
        @Override
        public void dereference ( int index_lower )
                { }

        @Override
        public Object getObject ( int index_lower ) throws DLTException
                { return Utils.bitSetFromIntMask(index_lower+1); }

        @Override
        public int merge ( int index_lower, Object set ) throws DLTException
                { if ( set==null )
                     return index_lower;
                  // A mask holds at most 32 rules. processRule switches to real bitsets before any
                  // rule of 31 or more is added.
                  assert ((BitSet)set).length()<=32;
                  return ((index_lower+1)|Utils.intMaskFromBitSet((BitSet) set))-1; }

        @Override
        public int mergeInternal ( int index_lower, int index_upper ) throws DLTException
                { return ((index_lower+1)|(index_upper+1))-1; }

        /**
         * Intersecting with a null set gives -1, the empty set. merge and subtract treat null as
         * no change.
         */
        @Override
        public int intersect ( int index_lower, Object set ) throws DLTException
                { if ( set==null )
                      return -1;
                  assert ((BitSet)set).length()<=32;
                  return ((index_lower+1)&Utils.intMaskFromBitSet((BitSet) set))-1; }

        @Override
        public int intersectInternal ( int index_lower, int index_upper ) throws DLTException
                { return ((index_lower+1)&(index_upper+1))-1; }

        @Override
        public int subtract ( int index_lower, Object set ) throws DLTException
                { if ( set==null )
                      return index_lower;
                  assert ((BitSet)set).length()<=32;
                  return ((index_lower+1)&~Utils.intMaskFromBitSet((BitSet) set))-1; }

        @Override
        public int subtractInternal ( int index_lower, int index_upper ) throws DLTException
                { return ((index_lower+1)&~(index_upper+1))-1; }

        @Override
        public int reference ( int index ) {
            return index;
        }
    }

    /**
     * Instantiate a new ParserFilter.
     */
    public ParserFilter ( ) throws DLTException {
        net = com.ibm.dltj.netgeneric.NetGenericFactory.create(com.ibm.dltj.netgeneric.NetGenericFactory.SIGNATURE_DEFAULT, INDEX_FIRST_LINK, this);
        // A new filter starts with int-mask sets; sets stays null until a rule of 31 or more
        // arrives.
        net.setPayloadManipulator(INDEX_SETID, new IntSetManipulator());
        types_map = new HashMap<String, Integer>();
        // User types start at INDEX_FIRST_LINK, so they never collide with INDEX_UNMAPPED,
        // INDEX_RESERVED or INDEX_SETID.
        free_index = INDEX_FIRST_LINK;
        net.setTransitionToStringMapper(this);
    }

    /**
     * Get the rex lexer ({@link com.ibm.dltj.netgeneric.RegExBuilder}) to build
     * this parsing filter.
     */
    public com.ibm.dltj.netgeneric.RegExBuilder getRegExBuilder ( ) {
        return net.getRegExBuilder();
    }

    /**
     * A rule, once placed in the rex lexer, gets added to the parsing state
     * machine.
     *
     * @param rule the rule's number
     * @param element the regex element for the rule
     * @param builder the rex builder context
     */
    public void processRule ( int rule, com.ibm.dltj.netgeneric.RegExBuilder.RegExElement element, com.ibm.dltj.netgeneric.RegExBuilder builder )
                throws DLTException {
        // Switch bitsets from a virtual int to a real bitset when appropriate
        if ( sets==null && rule>=INTSET_RULE_LIMIT )
            switchToBitSets();

        // Add to the state machine
        BitSet bs = new BitSet();
        bs.set(rule);
        // Each rule contributes a one-bit set as the INDEX_SETID payload of the states that accept
        // it.
        builder.addRegEx(element, com.ibm.dltj.netgeneric.NetGeneric.IndexIterator.Root, INDEX_SETID, bs);
    }

    /**
     * Switch the "bitsets" to real bitsets. Called once when the number of
     * rules exceeds the size of an int
     */
    private void switchToBitSets ( ) throws DLTException {
        // sets must be assigned before the walk, because Apply converts each value through it.
        sets = new SetIndexManipulable();
        net.forAllInstances(INDEX_SETID, new com.ibm.dltj.netgeneric.NetGeneric.ChangeEncapsulator() {
                    @Override
                    public int Apply ( int value ) throws DLTException {
                        // Each stored mask-1 becomes a set index, and the reference records that
                        // use with the manipulator.
                        value = sets.fromIntMask(value+1);
                        sets.reference(value);
                        return value;
                    }
                });
        // The manipulator is swapped only after every payload is converted, so later merges see
        // set indexes only.
        net.setPayloadManipulator(INDEX_SETID, sets);
    }

    /**
     * Switch the bitsets back to int2bitsets.
     */
    private void switchToIntSets ( ) throws DLTException {
        net.forAllInstances(INDEX_SETID, new com.ibm.dltj.netgeneric.NetGeneric.ChangeEncapsulator() {
                    @Override
                    public int Apply ( int value ) throws DLTException {
                        // Converts a set index back to mask-1. This is valid only while every rule
                        // is below 31, which the loading constructor checks before calling.
                        BitSet bs = sets.getSet(value);
                        assert bs.length()<=31;
                        return Utils.intMaskFromBitSet(bs)-1;
                    }
                });
        net.setPayloadManipulator(INDEX_SETID, new IntSetManipulator());
        // With sets null, createMatchSession and save use the int encoding.
        sets = null;
    }

    /**
     * Move the set of "final" tokens forward to be as early in the filter as
     * possible.
     */
    public void pushFinalsDownstream ( ) throws DLTException {
        // Copies each node keeping only the rules not already final on the path from the root.
        // gatheredGlosses holds every rule seen so far; newGlosses holds the rules first seen
        // here, or null when there are none.
        class PushFinalsMergerNode implements com.ibm.dltj.netgeneric.Merger.MergerNode {
            final int node;
            final BitSet gatheredGlosses;
            final BitSet newGlosses;

            public PushFinalsMergerNode ( int n, BitSet g ) throws DLTException {
                node = n;

                // If we've got new glosses, then ...
                if ( net.transitionPresent(node, INDEX_SETID) ) {
                    BitSet new_bs = (BitSet) net.getPayload(node, INDEX_SETID, null);

                    // Do we have any inherited glosses?
                    if ( g==null ) {
                        // The gathered are all of the now glosses
                        gatheredGlosses = new_bs;

                        // The only new ones are the now glosses
                        newGlosses = new_bs;
                    } else {
                        // Cloned because g is shared with the parent and its other children.
                        gatheredGlosses = (BitSet) g.clone();
                        gatheredGlosses.or(new_bs);

                        // Anything now gathered?
                        if ( gatheredGlosses.equals(g) )
                            newGlosses = null;
                        else {
                            // What's new now?
                            newGlosses = (BitSet) new_bs.clone();
                            // For inherited {1} and {1,3} here, gathered becomes {1,3} and new
                            // becomes {3}.
                            newGlosses.andNot(g);
                        }
                    }
                } else {
                    // We've got old glosses
                    gatheredGlosses = g;
                    // No payload here. The inherited set passes through unchanged, and it is never
                    // modified, so it is shared without cloning.
                    newGlosses = null;
                }
            }

            @Override
            public boolean startCopy ( ) throws DLTException
                    { return true; }

            @Override
            public int[] gatherLinks ( )
                    { return net.gatherNodeLinks(node); }

            @Override
            public boolean transitionPresent ( int c )
                    { return net.transitionPresent(node, c); }

            /**
             * Children inherit the full gathered set, so a rule final at an ancestor is dropped at
             * every descendant.
             */
            @Override
            public com.ibm.dltj.netgeneric.Merger.MergerNode getTransition ( int c ) throws DLTException
                    { return new PushFinalsMergerNode(net.transitionValue(node, c), gatheredGlosses); }

            @Override
            public Object transitionValue ( int c ) throws DLTException {
                // Only the INDEX_SETID payload is ever requested.
                assert c==INDEX_SETID;
                return newGlosses;
            }

            @Override
            public void finalizeCopy ( ) { }

            /**
             * Equality and hash cover the node and both sets, so one node reached with different
             * inherited rules gives distinct copies.
             */
            @Override
            public int hashCode ( ) {
                final int prime = 31;
                int result = 1;
                result = prime
                        * result
                        + ((gatheredGlosses == null) ? 0 : gatheredGlosses
                                .hashCode());
                result = prime * result + node;
                result = prime * result
                        + ((newGlosses == null) ? 0 : newGlosses.hashCode());
                return result;
            }

            @Override
            public boolean equals ( Object obj ) {
                if ( this == obj )
                    return true;
                if ( obj == null )
                    return false;
                if ( getClass() != obj.getClass() )
                    return false;
                PushFinalsMergerNode other = (PushFinalsMergerNode) obj;
                if ( gatheredGlosses == null ) {
                    if ( other.gatheredGlosses != null )
                        return false;
                } else if ( !gatheredGlosses.equals(other.gatheredGlosses) )
                    return false;
                if ( node != other.node )
                    return false;
                if ( newGlosses == null ) {
                    if ( other.newGlosses != null )
                        return false;
                } else if ( !newGlosses.equals(other.newGlosses) )
                    return false;
                return true;
            }
        }

        // Starts at the root with no inherited rules.
        net.transformBranch(
                com.ibm.dltj.netgeneric.NetGeneric.IndexIterator.Root,
                new PushFinalsMergerNode(net.first_base(), null));
    }

    /**
     * Allow for parsing symbols to allow a different transitions on a state. An
     * "or" better suited to state machines than regexes at the moment.
     *
     * @param oldCode the symbol to copy
     * @param newCodes the symbols to copy to
     */
    public void duplicateTransitions ( int oldCode, final BitSet newCodes ) throws DLTException {
        // Wraps each node so the target of oldCode is also offered under every code set in
        // newCodes. The original oldCode transition is kept.
        class DuplicateTransitionsNode
                implements NonDeterministicBuildNode {
            int node;
            int index;
            DuplicateTransitionsNode duplicated;

            public DuplicateTransitionsNode ( int n ) {
                node = n;
            }

            @Override
            public void updateMaxIndex ( ) throws DLTException { }

            @Override
            public void startEnumeration ( ) throws DLTException {
                // The target is wrapped as well, so the duplication repeats below it.
                if ( net.transitionPresent(node, oldCode) )
                    duplicated = new DuplicateTransitionsNode(net.transitionValue(
                    node, oldCode));
                index = 0;
            }

            @Override
            public void endEnumeration ( ) { }

            @Override
            public Object getChild ( ) throws DLTException {
                if ( duplicated!=null )
                    return duplicated;
                // Indexes below the first link index are payloads, so their values pass through as
                // they are, unwrapped.
                if ( index<net.getFirstLinkIndex() )
                    return net.transitionValue(node, index);
                else
                    return new DuplicateTransitionsNode(net.transitionValue(node,
                            index));
            }

            @Override
            public int getIndex ( )
                    { return index; }

            @Override
            public boolean nextTransition ( ) {
                // First walks the set bits of newCodes, each returning the duplicated child. When
                // they run out, index restarts at 0 and the node's own transitions follow.
                if ( duplicated!=null ) {
                    index = newCodes.nextSetBit(index+1);
                    if ( index<0 ) {
                        duplicated = null;
                        index = 0;
                    } else
                        return true;
                }
                // Skips indexes with no transition; getMaxIndex ends the walk.
                do
                    index += 1;
                 while ( index!=net.getMaxIndex() && !net.transitionPresent(node, index) );
                return index!=net.getMaxIndex();
            }

            @Override
            public boolean startEpsilonEnumeration ( ) throws DLTException
                    { return false; }

            @Override
            public NonDeterministicBuildNode nextEpsilonTransition ( )
                    { return null; }

            /**
             * Only the node matters, because oldCode and newCodes are fixed for the whole
             * transform.
             */
            @Override
            public int hashCode() {
                return node;
            }

            @Override
            public boolean equals ( Object o ) {
                if ( getClass()!=o.getClass() )
                    return false;
                DuplicateTransitionsNode _o = (DuplicateTransitionsNode) o;

                return node==_o.node;
            }
        }

        net.transformBranch(
                com.ibm.dltj.netgeneric.NetGeneric.IndexIterator.Root,
                NonDeterministicNodeAdapter.createAdapter(new DuplicateTransitionsNode(net.first_base()), net));
    }

    /**
     * Create an object that can be used to do parsing on this state machine.
     */
    public MatchSession createMatchSession ( ) {
        // The session type is fixed at creation and matches the encoding current at that moment.
        // The bitset session needs sets to be non-null.
        return (sets==null) ? new MatchSessionInts() : new MatchSessionBitSets(); 
    }

    /**
     * How the lattice will apply the state machine. An object so multiple
     * sessions can be applied to the same state machine.
     */
    public abstract class MatchSession {
        // States of the state machine.
        protected int[] states = new int[32];

        // For each source state, the end of the states created from it.
        protected int[] states_end = new int[32];

        /**
         * States form consecutive ranges, one per source range. A range's first slot holds its end
         * in states_end, its caller data here and its finals in states_final.
         */
        protected Object[] state_data = new Object[32];

        // The number of active partial states
        protected int active_states = 0;

        // In a source, the iterator for processTransition
        protected int state_idx;

        // In a source, the pointer to the last state
        protected int state_end;

        MatchSession ( ) { }

        /**
         * Resets the state machine. Does not loose capacity, just marks things
         * empty.
         */
        public void reset ( ) {
            active_states = 0;
        }

        /**
         * We know this is a source.
         */
        abstract void initializeAsSource ( Object data );

        /**
         * We know this is a source.
         */
        final boolean advanceSource ( ) {
            // Steps to the next range, which starts where the previous one ended and runs to the
            // states_end stored at its first slot.
            if ( state_end>=active_states )
                return false;
            state_idx = state_end;
            state_end = states_end[state_idx];
            return true;
        }

        /**
         * Apply the state machine to a set of transitions. A given symbol may
         * produce 0 to N results.
         *
         * @param symbols the symbols to process
         * @param symbols_end the number of symbols to process
         * @param data the data attached to the source
         * @param src the source session
         * @param runner the receiver of the results
         */
        public void processTransitions ( int[] symbols, int symbols_end, Object data, MatchSession src, ParsingRunner runner ) throws Exception {
            // Appends a range holding only the root state, so a match can also begin at this
            // position.
            src.initializeAsSource(data);

            // Scan over the result of ourselves
            state_idx = 0;
            while ( src.advanceSource() )
                processTransitions(src, runner, symbols, symbols_end);
            // active_states becomes the number of slots written in this pass.
            active_states = state_idx;
        }

        /**
         * called internally to process a set of transitions for a given source
         * index.
         *
         * @param src the source session
         * @param runner the receiver of the results
         * @param symbols the set of symbols to process
         * @param symbols_end the number of symbols to process
         * @throws Exception
         */
        abstract void processTransitions ( MatchSession src, ParsingRunner runner, int[] symbols, int symbols_end )
                throws Exception;
    }

    /**
     * Strategy pattern for results. As with many Strategies, there may be an
     * opportunity for a "Builder", in this case.
     */
    public interface ParsingRunner {
        /**
         * This run's "motivating" data.
         */
        boolean prepareRun ( Object data );

        /**
         * For each base that helped us get here.
         *
         * @param base
         * @throws Exception
         */
        void performRun ( int base ) throws Exception;

        /**
         * This run's "motivating" data.
         *
         * @param data the thing that caused this run
         */
        void finalizeRun ( Object data ) throws Exception;
    }

    /**
     * A match session keeping the final states as bit sets. Used when the
     * rules don't fit into an int.
     */
    final class MatchSessionBitSets extends MatchSession {
        /**
         * Sized after the inherited arrays, so all parallel arrays start at the same length. Each
         * slot gets its own clone because t_finals is changed in place.
         */
        BitSet[] states_final = new BitSet[states.length];

        {
            for ( int i = 0; i<states_final.length; i++ )
                states_final[i] = (BitSet) sets.getSet(-1).clone();
        }

        @Override
        void initializeAsSource ( Object data ) {
            // Ensure we have enough room in our state stack
            makeSpace(active_states);

            state_data[active_states] = data;

            states_end[active_states] = active_states+1;
            states_final[active_states].clear(); // Cycles to zero
            states[active_states] = net.first_base();
            active_states += 1;

            // Set up the reader
            state_idx = -1;
            // state_end 0 makes the first advanceSource start at range 0.
            state_end = 0;
        }

        @Override
        void processTransitions ( MatchSession src_i, ParsingRunner runner, int[] symbols, int symbols_end )
                throws Exception {
            MatchSessionBitSets src = (MatchSessionBitSets) src_i;
            int s_start = state_idx;

            // Ensure we have enough room.
            makeSpace(state_idx);

            // Start with what we did yesterday
            BitSet t_finals = states_final[state_idx];
            BitSet s_finals = src.states_final[src.state_idx];
            t_finals.or(s_finals);
            // The OR followed by the AND leaves t_finals exactly equal to s_finals and reuses the
            // slot's BitSet instead of allocating one. For t {1} and s {2}, the OR gives {1,2} and
            // the AND gives {2}.
            t_finals.and(s_finals);

            int s_state_old = -1;
            for ( int i = src.state_idx; i<src.state_end; i++ ) {
                // Follow every possible symbol sequence
                for ( int symbol_idx = 0; symbol_idx<symbols_end; symbol_idx++ ) {
                    // Passing s_state_old as the default makes a missing transition compare equal,
                    // so it is skipped. A repeat of the state just pushed is skipped the same way.
                    int s_state_new = net.takeTransition(src.states[i],
                            symbols[symbol_idx], s_state_old);
                    if ( s_state_old==s_state_new )
                        continue;

                    // Update our current final list (if we have one)
                    if ( net.transitionPresent(s_state_new, INDEX_SETID) )
                        t_finals.or(sets.getSet(net.transitionValue(s_state_new,
                                INDEX_SETID)));

                    // Add someone
                    makeSpace(state_idx);
                    states[state_idx] = s_state_new;
                    state_idx++;
                    s_state_old = s_state_new;
                }
            }

            // A range's data and finals live at its first slot, s_start.
            state_data[s_start] = src.state_data[src.state_idx];

            // s_state_old still being -1 means no state was pushed for this range.
            if ( s_state_old==-1 && !t_finals.isEmpty() ) {
                // Nothing came thru but finals. Possibility that we have an
                // empty pipe - IOW, no intermediate state to verify.
                if ( state_idx==0 ) {
                    Object v = state_data[0];
                    if ( runner.prepareRun(v) ) {
                        // Reports each set bit, that is each rule number, in ascending order.
                        for ( int i = t_finals.nextSetBit(0); i!=-1; i = t_finals.nextSetBit(i+1) )
                            runner.performRun(i);
                        runner.finalizeRun(v);
                    }
                } else {
                    // Push that last transition on to the stack
                    states[state_idx] = s_state_old;
                    // Pushing a slot keeps this range non-empty, so its finals and data are not
                    // overwritten by the next range.
                    state_idx++;
                }
            }

            // If nothing was pushed, state_idx still equals s_start, so the next range reuses this
            // slot and overwrites its data and finals.
            states_end[s_start] = state_idx;
        }

        /**
         * Grows all parallel arrays together to new_idx+16, so indexes stay aligned; growth is
         * linear, not doubling. The caller's t_finals stays valid because the existing BitSets are
         * copied by reference.
         */
        private void makeSpace ( int new_idx ) {
            // If we reach the capacity, grow the set
            if ( new_idx>=states.length ) {
                // Grow the content stack to match any increase int he parsing
                // code
                int[] new_content = new int[new_idx+16]; // small, to allow for
                // waiting til the end
                System.arraycopy(states, 0, new_content, 0, states.length);
                states = new_content;

                // Add in another set of index pointers
                int[] new_endsets = new int[new_idx+16];
                System.arraycopy(states_end, 0, new_endsets, 0, states_end.length);
                states_end = new_endsets;

                // Another set of final states
                BitSet[] new_finals = new BitSet[new_idx+16];
                System.arraycopy(states_final, 0, new_finals, 0, states_final.length);
                for ( int i = states_final.length; i<new_finals.length; i++ )
                    new_finals[i] = (BitSet) sets.getSet(-1).clone();
                states_final = new_finals;

                // Add in another set of user data pointers
                Object[] new_data = new Object[new_idx+16];
                System.arraycopy(state_data, 0, new_data, 0, state_data.length);
                state_data = new_data;
            }
        }
    }

    /**
     * A match session keeping the final states as int masks. Used when the
     * rules fit into an int.
     */
    final class MatchSessionInts extends MatchSession {
        int[] states_final = new int[states.length];

        MatchSessionInts ( ) { }

        @Override
        void initializeAsSource ( Object data ) {
            // Ensure we have enough room in our state stack
            makeSpace(active_states);

            state_data[active_states] = data;

            states_end[active_states] = active_states+1;
            states_final[active_states] = 0; // Cycles to zero
            states[active_states] = net.first_base();
            active_states += 1;

            // Set up the reader
            state_idx = -1;
            state_end = 0;
        }

        @Override
        void processTransitions ( MatchSession src_i, ParsingRunner runner, int[] symbols, int symbols_end )
                throws Exception {
            MatchSessionInts src = (MatchSessionInts) src_i;
            int s_start = state_idx;

            // Ensure we have enough room.
            makeSpace(state_idx);

            // Start with what we did yesterday
            int t_finals = src.states_final[src.state_idx];

            int s_state_old = -1;
            for ( int i = src.state_idx; i<src.state_end; i++ ) {
                // Follow every possible symbol sequence
                for ( int symbol_idx = 0; symbol_idx<symbols_end; symbol_idx++ ) {
                    int s_state_new = net.takeTransition(src.states[i],
                            symbols[symbol_idx], s_state_old);
                    if ( s_state_old==s_state_new )
                        continue;

                    // Update our current final list (the stored value is mask-1, -1 when absent)
                    t_finals |= net.takeTransition(s_state_new, INDEX_SETID, -1)+1;

                    // Add someone
                    makeSpace(state_idx);
                    states[state_idx] = s_state_new;
                    state_idx++;
                    s_state_old = s_state_new;
                }
            }

            state_data[s_start] = src.state_data[src.state_idx];

            // The int is a copy, so unlike the bitset session it must be stored back explicitly.
            states_final[s_start] = t_finals;
            if ( s_state_old==-1 && t_finals!=0 ) {
                // Nothing came thru but finals. Possibility that we have an
                // empty pipe - IOW, no intermediate state to verify.
                if ( state_idx==0 ) {
                    Object v = state_data[0];
                    if ( runner.prepareRun(v) ) {
                        // Walks the set bits of t_finals in ascending order, with sums holding the
                        // bit just reported. For t_finals 0b10110 it reports 1, 2 and 4. The loop
                        // ends only because trailingZeroCnt returns -1 once no bits remain. Rules
                        // stay below 31, so the shift is at most 31 and never reaches 32, which
                        // Java would treat as a shift of 0.
                        int set_idx = Utils.trailingZeroCnt(t_finals);
                        int sums = 0;
                        while ( set_idx!=-1 ) {
                            sums += set_idx;
                            runner.performRun(sums);
                            set_idx = Utils.trailingZeroCnt(t_finals>>>(sums+1));
                            sums += 1;
                        }
                        runner.finalizeRun(v);
                    }
                } else {
                    // Push that last transition on to the stack
                    states[state_idx] = s_state_old;
                    state_idx++;
                }
            }

            states_end[s_start] = state_idx;
        }

        /**
         * Same growth rule as the bitset session: 16 slots past new_idx, with all arrays kept
         * aligned.
         */
        private void makeSpace ( int new_idx ) {
            // If we reach the capacity, grow the set
            if ( new_idx>=states.length ) {
                // Grow the content stack to match any increase int he parsing
                // code
                int[] new_content = new int[new_idx+16]; // small, to allow for
                // waiting til the end
                System.arraycopy(states, 0, new_content, 0, states.length);
                states = new_content;

                // Add in another set of index pointers
                int[] new_endsets = new int[new_idx+16];
                System.arraycopy(states_end, 0, new_endsets, 0, states_end.length);
                states_end = new_endsets;

                // Another set of final states
                int[] new_finals = new int[new_idx+16];
                System.arraycopy(states_final, 0, new_finals, 0, states_final.length);
                states_final = new_finals;

                // Add in another set of user data pointers
                Object[] new_data = new Object[new_idx+16];
                System.arraycopy(state_data, 0, new_data, 0, state_data.length);
                state_data = new_data;
            }
        }
    }

    /**
     * Persist the this thing.
     */
    public void save ( DataOutput dataStream )
            throws IOException, DLTException {
        // Write out the types_map
        dataStream.writeInt(free_index);
        // The layout is free_index, then one UTF name per type index from INDEX_FIRST_LINK up,
        // then the sets or -1, then the net. The loading constructor reads in the same order.
        // Types are assigned consecutively and removed only all at once by reset, so every index
        // in the range has a name.
        for ( int i = INDEX_FIRST_LINK; i<free_index; i++ )
            dataStream.writeUTF(invertType(i));

        // If we've got a list of bitlists, write it out
        if ( sets!=null )
            sets.save(dataStream);
        else
            dataStream.writeInt(-1);

        // Persist the State Machine
        com.ibm.dltj.netgeneric.NetGenericFactory.save(dataStream, net);
    }

    /**
     * Load this thing from a stream.
     *
     * @param dataStream the stream to read from
     */
    public ParserFilter ( DataInput dataStream )
            throws IOException, DLTException {
        types_map = new HashMap<String, Integer>();

        // Read in the types_map
        free_index = dataStream.readInt();
        for ( int i = INDEX_FIRST_LINK; i<free_index; i++ ) {
            String str = dataStream.readUTF();
            // Names were written in index order, so each name's position gives its type index.
            types_map.put(str, i);
        }

        // If we've got a list of bitlists, read it in
        int sets_size = dataStream.readInt();
        PayloadManipulator m;
        // -1 marks the int-mask encoding.
        if ( sets_size>=0 ) {
            sets = new SetIndexManipulable();
            m = sets;
            sets.load(dataStream, sets_size);
        } else {
            sets = null;
            m = new IntSetManipulator();
        }

        // Load the State Machine
        net = com.ibm.dltj.netgeneric.NetGenericFactory.load(dataStream,
                INDEX_FIRST_LINK, free_index, this);
        // Installed before the conversion below, which walks the payloads through the net.
        net.setPayloadManipulator(INDEX_SETID, m);

        // A file saved with real bitsets whose rules all fit below 31 is converted back to int
        // masks, so sessions created afterwards use ints.
        if ( sets!=null && sets.getHighestRule()<INTSET_RULE_LIMIT )
            switchToIntSets();

        net.setTransitionToStringMapper(this);
    }

    /**
     * Implements end modification for the net (propagating it to its children).
     */
    public void endModify ( ) {
        net.endModify();
        if ( sets!=null )
            sets.endModify();
    }

    /**
     * Implements reset for the net (propagating it to its children).
     */
    public void reset ( ) {
        net.reset();
        if ( sets!=null )
            sets.reset();

        types_map.clear();
        free_index = INDEX_FIRST_LINK;
    }

    /**
     * Implements start modification for the net (propagating it to its
     * children).
     */
    public void startModify ( ) throws DLTException {
        net.startModify();
        if ( sets!=null )
            sets.startModify();
    }

    /**
     * Add a type to the internal map.
     *
     * @return the index of the new type
     */
    private int addType ( String type ) throws DLTException {
        types_map.put(type, free_index++);

        // Notify the net to grow, if necessary
        net.setMaxIndex(free_index);

        // free_index was already advanced, so this is the index just assigned.
        return free_index-1;
    }

    /**
     * Converts a string type into a character type.
     *
     * @param type the string to convert
     * @return the translated type
     */
    public int translateType ( String type ) {
        // Map the string type
        Integer i = types_map.get(type);
        if ( i!=null )
            return (int) i;
        // INDEX_UNMAPPED is below INDEX_FIRST_LINK, so it never equals a user type.
        return INDEX_UNMAPPED;
    }

    /**
     * Converts a string type into a character type, adding it if it is not
     * found.
     *
     * @param type the string to convert
     * @return the translated type
     */
    public int translateTypeAdding ( String type ) throws DLTException {
        // Map the string type
        Integer i = types_map.get(type);
        if ( i!=null )
            return (int) i;

        return addType(type);
    }

    /**
     * Convert the internal integer type to its string.
     *
     * @param type the type ID
     * @return the string version of the internal type
     */
    String invertType ( int type ) {
        // A linear scan over all types; it returns null for an index with no name.
        for ( Map.Entry<String, Integer> compare : types_map.entrySet() )
            if ( compare.getValue()==type )
                return compare.getKey();
        return null;
    }

    /**
     * Convert a set of bits into types as a string.
     *
     * @param bits the list of bits
     * @return the string representation
     */
    String invertTypes ( BitSet bits ) {
        StringBuilder sb = new StringBuilder();
        char c = '[';
        for ( Map.Entry<String, Integer> compare : types_map.entrySet() ) {
            if ( bits.get(compare.getValue()) ) {
                sb.append(c);
                sb.append(compare.getKey());
                c = ',';
            }
        }
        // With no matching type c is still '[', giving "[]". Names appear in HashMap iteration
        // order, not index order.
        if ( c=='[' )
            sb.append(c);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Returns the set of all types.
     */
    public Set<Map.Entry<String, Integer>> getTypesSet ( ) {
        // This is the map's live entry set, so changes made through it show in types_map.
        return types_map.entrySet();
    }

    @Override
    public void dumpNet ( PrintStream stream, int indent )
            { net.dumpNet(stream, indent); }

    @Override
    public boolean dumpNet ( PrintStream stream )
            { return net.dumpNet(stream); }

    @Override
    public void printStatistics ( PrintStream out )
            { net.printStatistics(out); }

    @Override
    public void setTransitionToStringMapper ( Statistics mapper ) {}

    /**
     * Indexes below INDEX_FIRST_LINK are payloads and are described by the net; the rest print as
     * type name, "->", node.
     */
    @Override
    public String transitionToString ( int index_in, int node )
            { return ((index_in<INDEX_FIRST_LINK) ? net.transitionToString(index_in,node) : invertType(index_in) +"->"+ node); }

    @Override
    public boolean verifyConsistency ( )
            { return net.verifyConsistency(); }
}
