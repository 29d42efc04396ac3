/*
 * Runs a set of numbered rules, each a regular expression over type codes, as one finite-state
 * network and matches input against them. Rules are compiled with processRule, which tags each
 * accepting path with a rule-set payload at INDEX_SETID. That payload is kept as an int mask while
 * every rule index is below 31 and switches to shared BitSet indices once a larger index appears.
 * Type names map to transition codes starting at INDEX_FIRST_LINK. A MatchSession steps groups of
 * live states through each input's codes and reports finished rules to a ParsingRunner. save and
 * the DataInput constructor use the same stream layout.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.Initializer;
import com.ibm.dltj.netgeneric.Merger;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.NonDeterministicBuildNode;
import com.ibm.dltj.netgeneric.NonDeterministicNodeAdapter;
import com.ibm.dltj.netgeneric.PayloadManipulator;
import com.ibm.dltj.netgeneric.RegExBuilder;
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
 * Holds the network, the type-name table and the rule-set mode, and acts as the network's
 * initializer and transition-to-string mapper.
 */
public final class ParserFilter implements Initializer, Statistics {
    
    /**
     * Code that translateType returns for a type name with no entry in the table.
     */
    public static final int INDEX_UNMAPPED = 1;
    
    static final int INDEX_RESERVED = 2;
    
    /**
     * Transition index whose payload is the set of rules accepted at a node, rather than a link to
     * another node.
     */
    static final int INDEX_SETID = 3;
    
    /**
     * Type names get codes from this value upward, and codes below it are never links to type
     * transitions.
     */
    static final int INDEX_FIRST_LINK = 4;
    
    /**
     * Rule indices 0 to 30 fit the int-mask encoding; an index of 31 or more forces BitSet mode.
     */
    static final int INTSET_RULE_LIMIT = 31;
    
    final NetGeneric net;
    
    /**
     * A null value means payloads are int masks handled by IntSetManipulator; otherwise payloads
     * are indices into this set store.
     */
    SetIndexManipulable sets = null;
    
    /**
     * Maps type name to transition code; codes are handed out in increasing order with no reuse.
     */
    final Map<String, Integer> types_map;
    
    /**
     * Next code addType will assign, one past the highest code in use.
     */
    int free_index;
    
    /**
     * Starts empty in int-mask mode, with no types, so the first type added receives
     * INDEX_FIRST_LINK.
     */
    public ParserFilter() throws DLTException {
        net = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, 4, this);
        net.setPayloadManipulator(INDEX_SETID, new IntSetManipulator());
        types_map = new HashMap<String, Integer>();
        free_index = INDEX_FIRST_LINK;
        net.setTransitionToStringMapper(this);
    }
    
    public RegExBuilder getRegExBuilder() {
        return net.getRegExBuilder();
    }

    /**
     * Each rule contributes the singleton set {rule_index} at the end of its paths, and the
     * payload manipulator merges it with any sets already stored there.
     */
    public void processRule(int rule_index, RegExBuilder.RegExElement regex, RegExBuilder builder) throws DLTException {
        // The switch must come before the add, because the int encoding cannot hold bit 31 or
        // above.
        if ((sets == null) && (rule_index >= INTSET_RULE_LIMIT))
            switchToBitSets();
        BitSet set = new BitSet();
        set.set(rule_index);
        builder.addRegEx(regex, NetGeneric.IndexIterator.Root, INDEX_SETID, set);
    }

    /**
     * Rewrites every existing INDEX_SETID payload from int mask to set index, then installs the
     * set store as the manipulator for later merges.
     */
    private void switchToBitSets() throws DLTException {
        sets = new SetIndexManipulable();
        net.forAllInstances(INDEX_SETID, new NetGeneric.ChangeEncapsulator() {
            @Override
            public int Apply(int oldvalue) throws DLTException {
                // The stored value is the mask minus one, so for example a stored 4 is mask 5, the
                // set {0,2}.
                int idx = sets.fromIntMask(oldvalue + 1);
                sets.reference(idx);
                return idx;
            }
        });
        net.setPayloadManipulator(INDEX_SETID, sets);
    }
    
    /**
     * Inverse of switchToBitSets, used after loading when every stored set fits below
     * INTSET_RULE_LIMIT.
     */
    private void switchToIntSets() throws DLTException {
        net.forAllInstances(INDEX_SETID, new NetGeneric.ChangeEncapsulator() {
            @Override
            public int Apply(int oldvalue) throws DLTException {
                BitSet set = sets.getSet(oldvalue);
                assert set.length() <= INTSET_RULE_LIMIT;
                int mask = Utils.intMaskFromBitSet(set);
                // Subtracting one restores the int payload encoding, so an empty set (mask 0)
                // becomes -1.
                return mask - 1;
            }
        });
        net.setPayloadManipulator(INDEX_SETID, new IntSetManipulator());
        sets = null;
    }
    
    /**
     * Pushes final (setId) transitions downstream: each node keeps only the
     * set ids not already gathered on the path leading to it.
     * @throws DLTException 
     */
    public void pushFinalsDownstream() throws DLTException {
        // Node of the copied network, identified by the original node together with the rules
        // gathered on the way to it. Equality covers all three fields, so one original node
        // reached with different gathered sets yields separate copies.
        class PushFinalsMergerNode implements Merger.MergerNode {
            final int node;
            final BitSet gatheredGlosses;
            final BitSet newGlosses;
            
            public PushFinalsMergerNode(int node, BitSet gatheredGlosses) throws DLTException {
                this.node = node;
                // Payloads come back as BitSets through the current manipulator in either mode.
                if (net.transitionPresent(node, INDEX_SETID)) {
                    BitSet nodeGlosses = (BitSet)net.getPayload(node, INDEX_SETID, null);
                    if (gatheredGlosses == null) {
                        this.gatheredGlosses = nodeGlosses;
                        this.newGlosses = nodeGlosses;
                    }
                    else {
                        this.gatheredGlosses = (BitSet)gatheredGlosses.clone();
                        this.gatheredGlosses.or(nodeGlosses);
                        // When the node adds nothing new, newGlosses stays null and the copy gets
                        // no new rules here. Example: gathered {1}, node {1,3} gives gathered
                        // {1,3} and newGlosses {3}.
                        if (this.gatheredGlosses.equals(gatheredGlosses))
                            this.newGlosses = null;
                        else {
                            newGlosses = (BitSet)nodeGlosses.clone();
                            newGlosses.andNot(gatheredGlosses);
                        }
                    }
                }
                else {
                    this.gatheredGlosses = gatheredGlosses;
                    this.newGlosses = null;
                }
            }
            
            public boolean startCopy() throws DLTException {
                return true;
            }

            public int[] gatherLinks() {
                return net.gatherNodeLinks(node);
            }

            public boolean transitionPresent(int index) {
                return net.transitionPresent(node, index);
            }

            public Merger.MergerNode getTransition(int index) throws DLTException {
                // Children inherit this node's gathered set, so a rule reported higher on the path
                // is not repeated below it.
                return new PushFinalsMergerNode(net.transitionValue(node, index), gatheredGlosses);
            }

            public Object transitionValue(int index) throws DLTException {
                assert index == INDEX_SETID;
                return newGlosses;
            }

            public void finalizeCopy() {
            }

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + ((gatheredGlosses == null) ? 0 : gatheredGlosses.hashCode());
                result = prime * result + node;
                result = prime * result + ((newGlosses == null) ? 0 : newGlosses.hashCode());
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj)
                    return true;
                if (obj == null)
                    return false;
                if (getClass() != obj.getClass())
                    return false;
                PushFinalsMergerNode other = (PushFinalsMergerNode) obj;
                if (gatheredGlosses == null) {
                    if (other.gatheredGlosses != null)
                        return false;
                } else if (!gatheredGlosses.equals(other.gatheredGlosses))
                    return false;
                if (node != other.node)
                    return false;
                if (newGlosses == null) {
                    if (other.newGlosses != null)
                        return false;
                } else if (!newGlosses.equals(other.newGlosses))
                    return false;
                return true;
            }
        }
        // Walks from the root with nothing gathered yet.
        net.transformBranch(NetGeneric.IndexIterator.Root, new PushFinalsMergerNode(net.first_base(), null));
    }
    
    /**
     * Rebuilds the network so that every node with an oldCode transition also gets a transition on
     * each code set in newCodes, each leading to a copy of the oldCode target. All existing
     * transitions are kept.
     */
    public void duplicateTransitions(final int oldCode, final BitSet newCodes) throws DLTException {
        // Enumerates one node's transitions for the non-deterministic builder, placing the
        // duplicated codes ahead of the node's own transitions.
        class DuplicateTransitionsNode implements NonDeterministicBuildNode {
            int node;
            int index;
            DuplicateTransitionsNode duplicated;
            
            public DuplicateTransitionsNode(int node) {
                this.node = node;
            }

            @Override
            public void updateMaxIndex() throws DLTException {                
            }

            @Override
            public void startEnumeration() throws DLTException {
                // Set only when the node has oldCode, and its target is the child reported for
                // every duplicated code.
                if (net.transitionPresent(node, oldCode))
                    duplicated = new DuplicateTransitionsNode(net.transitionValue(node, oldCode));
                index = 0;
            }

            @Override
            public void endEnumeration() {    
            }

            @Override
            public Object getChild() throws DLTException {
                if (duplicated != null) return duplicated;
                // Indices below the first link index hold payloads, which are returned as values;
                // higher indices are links and are wrapped so their subtree is transformed too.
                if (index < net.getFirstLinkIndex())
                    return net.transitionValue(node, index);
                else
                    return new DuplicateTransitionsNode(net.transitionValue(node, index));
            }

            @Override
            public int getIndex() {
                return index;
            }

            @Override
            public boolean nextTransition() {
                // First phase: steps through newCodes starting after the current index, so from
                // index 0 the search starts at bit 1. When newCodes runs out, it falls through to
                // the node's own transitions from index 0.
                if (duplicated != null) {
                    index = newCodes.nextSetBit(index + 1);
                    if (index >= 0) return true;
                    else {
                        duplicated = null;
                        index = 0;
                    }
                }
                // Second phase: scans forward to the next present transition and stops at the
                // network's max index.
                do {
                    index++;
                    if (index == net.getMaxIndex()) return false;
                } while (!net.transitionPresent(node, index));
                return true;
            }

            @Override
            public boolean startEpsilonEnumeration() throws DLTException {
                return false;
            }

            @Override
            public NonDeterministicBuildNode nextEpsilonTransition() {
                return null;
            }

            /**
             * Identity is the node alone, so each original node maps to one transformed node
             * however often it is reached.
             */
            @Override
            public int hashCode() {
                return node;
            }

            @Override
            public boolean equals(Object obj) {
                if (this.getClass() != obj.getClass()) return false;
                DuplicateTransitionsNode other = (DuplicateTransitionsNode)obj;
                return node == other.node;
            }
        }
        net.transformBranch(NetGeneric.IndexIterator.Root, NonDeterministicNodeAdapter.createAdapter(new DuplicateTransitionsNode(net.first_base()), net));
    }
    
    /**
     * Callback for finished matches: prepareRun is called once per finished group with its data,
     * then performRun once per accepted rule in increasing order, then finalizeRun.
     */
    public interface ParsingRunner {
        boolean prepareRun(Object data); // return true if needs rule processing
        void performRun(int rule) throws Exception;
        void finalizeRun(Object data) throws Exception;
    }

    /**
     * Holds live states as consecutive groups in parallel arrays. A group starts at index g, ends
     * before states_end[g], and keeps its data in state_data[g]. Two sessions take turns: one is
     * read as the source while the other is written as the destination.
     */
    public abstract class MatchSession {
        
        protected int states[] = new int[32];
        
        protected int states_end[] = new int[32];
        
        protected Object state_data[] = new Object[32];
        
        /**
         * Number of used slots; the groups fill indices 0 to active_states-1.
         */
        protected int active_states = 0;
        
        /**
         * While writing, this is the next free slot; while reading as source, it is the start of
         * the current group.
         */
        protected int state_idx;
        
        /**
         * End, exclusive, of the source group being read.
         */
        protected int state_end;

        MatchSession() {
        }

        public void reset() {
            active_states = 0;
        }
        
        abstract void initializeAsSource(Object data);
        
        /**
         * Moves to the next group; state_end starts at 0 after initializeAsSource, so the first
         * call selects the group at index 0.
         */
        final boolean advanceSource() {
            if (state_end >= active_states) return false;
            state_idx = state_end;
            state_end = states_end[state_idx];
            return true;
        }
        
        /**
         * Feeds one input, which is tc alternative codes, to every group in the source and writes
         * the results into this session. Returns false without finishing when any group would need
         * more than max_inner_loop transition lookups; zero or less means no limit.
         */
        public boolean processTransitions(int[] trans, int tc, Object data, MatchSession ses_src, ParsingRunner runner, int max_inner_loop) throws Exception {
            // Appends a fresh group holding only the root, so every input position also starts a
            // new match carrying this data.
            ses_src.initializeAsSource(data);
            state_idx = 0;
            while (ses_src.advanceSource()) {
                // Cost is group size times code count, for example 5 states and 3 codes give 15.
                int num_inner_loop = (ses_src.state_end - ses_src.state_idx) * tc;
                if ((max_inner_loop > 0) && (num_inner_loop > max_inner_loop)) return false;
                processTransitions(ses_src, runner, trans, tc);
            }
            // Groups written this round become the live ones.
            active_states = state_idx;
            return true;
        }
        
        abstract void processTransitions(MatchSession src_ms, ParsingRunner runner, int trans[], int tc) throws Exception;
        
        public String printStatus() {
            StringBuilder sb = new StringBuilder();
            sb.append("active_states = ").append(active_states).append(", ");
            sb.append("state_idx = ").append(state_idx).append(", ");
            sb.append("state_end = ").append(state_end);
            return sb.toString();
        }
    }
    
    /**
     * Session for int-mask mode, whose per-group accepted rules are a plain bit mask with no -1
     * offset.
     */
    final class MatchSessionInts extends MatchSession {

        /**
         * Accepted-rule mask per group, valid at group start indices only.
         */
        int states_final[] = new int[states.length];

        MatchSessionInts() {
        }

        @Override
        void initializeAsSource(Object new_data) {
            // Grows the arrays before writing at the end of the list.
            makeSpace(active_states);
            state_data[active_states] = new_data;
            states_end[active_states] = active_states + 1;
            states_final[active_states] = 0;
            states[active_states] = net.first_base();
            active_states++;
            state_idx = -1;
            state_end = 0;
        }

        @Override
        void processTransitions(MatchSession src_ms, ParsingRunner runner, int trans[], int tc) throws Exception {
            MatchSessionInts src = (MatchSessionInts)src_ms;
            // Start of the destination group; it stays fixed while state_idx moves past the states
            // appended to it.
            int idx = state_idx;
            makeSpace(state_idx);
            // Rules already accepted earlier in this match carry forward.
            int rset = src.states_final[src.state_idx];
            int s, t, state, laststate = -1;
            for (s = src.state_idx; s < src.state_end; s++) {
                for (t = 0; t < tc; t++) {
                    // A result equal to laststate counts as nothing new. Only consecutive
                    // duplicates are skipped, and laststate stays -1 when no code leads anywhere.
                    state = net.takeTransition(src.states[s], trans[t], laststate);
                    if (laststate != state) {
                        // The fallback -1 is the empty-set encoding, so adding one contributes
                        // mask 0 when the state has no payload.
                        rset |= (net.takeTransition(state, INDEX_SETID, -1) + 1);
                        makeSpace(state_idx);
                        states[state_idx] = laststate = state;
                        state_idx++;
                    }
                }
            }
            state_data[idx] = src.state_data[src.state_idx];
            states_final[idx] = rset;
            // The match cannot continue and has accepted rules. Rules are reported only when the
            // group is first in the list, so earlier-started matches are reported first.
            if ((laststate == -1) && (rset != 0)) {
                if (state_idx == 0) {
                    Object data = state_data[0];
                    if (runner.prepareRun(data)) {
                        // Walks set bits by shifting past each rule reported. For rset 0b10100:
                        // offset 2 reports rule 2; rset>>>3 has offset 1, reporting rule 4;
                        // rset>>>5 is zero, and the loop ends on -1.
                        int ofs = Utils.trailingZeroCnt(rset);
                        int next_rule = 0;
                        while (ofs != -1) {
                            next_rule += ofs;
                            runner.performRun(next_rule);
                            ofs = Utils.trailingZeroCnt(rset >>> ++next_rule);
                        }
                        runner.finalizeRun(data);
                    }
                } else {
                    // An older group is still live, so this finished group keeps one placeholder
                    // slot holding -1. This preserves its accepted rules until it reaches the
                    // front.
                    states[state_idx] = laststate;
                    state_idx++;
                }
            }
            // A dead group with no accepted rules ends where it starts, so the next group
            // overwrites its slot.
            states_end[idx] = state_idx;
        }

        /**
         * Grows all four arrays together to index+16 so they stay the same length.
         */
        private void makeSpace(int index) {
            if (index >= states.length) {
                int ns[] = new int[index + 16];
                System.arraycopy(states, 0, ns, 0, states.length);
                states = ns;
                int nse[] = new int[index + 16];
                System.arraycopy(states_end, 0, nse, 0, states_end.length);
                states_end = nse;
                int nsf[] = new int[index + 16];
                System.arraycopy(states_final, 0, nsf, 0, states_final.length);
                states_final = nsf;
                Object nsd[] = new Object[index + 16];
                System.arraycopy(state_data, 0, nsd, 0, state_data.length);
                state_data = nsd;
            }
        }
    }


    /**
     * Session for BitSet mode; its BitSets are preallocated and reused in place.
     */
    final class MatchSessionBitSets extends MatchSession {
        
        /**
         * Each slot holds its own clone, so mutating one group's set never changes another.
         */
        BitSet states_final[] = new BitSet[states.length];

        MatchSessionBitSets() {
            for (int i = 0; i < states_final.length; i++)
                states_final[i] = (BitSet) sets.getSet(-1).clone();
        }

        @Override
        void initializeAsSource(Object new_data) {
            makeSpace(active_states);
            state_data[active_states] = new_data;
            states_end[active_states] = active_states + 1;
            states_final[active_states].clear();
            states[active_states] = net.first_base();
            active_states++;
            state_idx = -1;
            state_end = 0;
        }

        @Override
        void processTransitions(MatchSession src_ms, ParsingRunner runner, int trans[], int tc) throws Exception {
            MatchSessionBitSets src = (MatchSessionBitSets)src_ms;
            int idx = state_idx;
            makeSpace(state_idx);
            // Reuses the destination slot's BitSet, so it needs no write-back.
            BitSet rset = states_final[idx];
            BitSet sf = src.states_final[src.state_idx];
            // OR then AND with sf makes rset equal to sf without allocating: OR adds sf's bits and
            // AND drops every bit not in sf.
            rset.or(sf);
            rset.and(sf);
            int s, t, state, laststate = -1;
            for (s = src.state_idx; s < src.state_end; s++) {
                for (t = 0; t < tc; t++) {
                    state = net.takeTransition(src.states[s], trans[t], laststate);
                    if (laststate != state) {
                        if (net.transitionPresent(state, INDEX_SETID))
                            rset.or(sets.getSet(net.transitionValue(state, INDEX_SETID)));
                        makeSpace(state_idx);
                        states[state_idx] = laststate = state;
                        state_idx++;
                    }
                }
            }
            state_data[idx] = src.state_data[src.state_idx];
            // Same reporting order as the int session, with BitSet iteration in place of shifting.
            if ((laststate == -1) && !rset.isEmpty()) {
                if (state_idx == 0) {
                    Object data = state_data[0];
                    if (runner.prepareRun(data)) {
                        int next_rule = rset.nextSetBit(0);
                        while (next_rule != -1) {
                            runner.performRun(next_rule);
                            next_rule = rset.nextSetBit(next_rule + 1);
                        }
                        runner.finalizeRun(data);
                    }
                } else {
                    states[state_idx] = laststate;
                    state_idx++;
                }
            }
            states_end[idx] = state_idx;
        }

        private void makeSpace(int index) {
            if (index >= states.length) {
                int ns[] = new int[index + 16];
                System.arraycopy(states, 0, ns, 0, states.length);
                states = ns;
                int nse[] = new int[index + 16];
                System.arraycopy(states_end, 0, nse, 0, states_end.length);
                states_end = nse;
                BitSet nsf[] = new BitSet[index + 16];
                System.arraycopy(states_final, 0, nsf, 0, states_final.length);
                // New slots get their own sets, because initializeAsSource and processTransitions
                // mutate them rather than replace them.
                for (int i = states_final.length; i < nsf.length; i++)
                    nsf[i] = (BitSet) sets.getSet(-1).clone();
                states_final = nsf;
                Object nsd[] = new Object[index + 16];
                System.arraycopy(state_data, 0, nsd, 0, state_data.length);
                state_data = nsd;
            }
        }
    }
    
    /**
     * Picks the session to match the current payload mode, so a session must be created after all
     * rules are processed.
     */
    public MatchSession createMatchSession() {
        return (sets == null) ? new MatchSessionInts() : new MatchSessionBitSets();
    }
    
    /**
     * Writes free_index, then one type name per code from INDEX_FIRST_LINK upward in code order,
     * then the set store or -1 in int-mask mode, then the network.
     */
    public void save(DataOutput out) throws IOException, DLTException {
        out.writeInt(free_index);
        for (int i = INDEX_FIRST_LINK; i < free_index; i++)
            out.writeUTF(invertType(i));
        // The -1 marker is what the loading constructor tests to choose int-mask mode.
        if (sets != null) sets.save(out); else out.writeInt(-1);
        NetGenericFactory.save(out, net);
    }
    
    @SuppressWarnings("LeakingThisInConstructor")
    public ParserFilter(DataInput in) throws IOException, DLTException {
        types_map = new HashMap<String, Integer>();
        free_index = in.readInt();
        for (int i = INDEX_FIRST_LINK; i < free_index; i++) {
            String type = in.readUTF();
            types_map.put(type, i);
        }
        // A negative value means int masks; any other value is passed to the set store as its
        // size.
        int sets_sz = in.readInt();
        PayloadManipulator ivmanip;
        if (sets_sz >= 0) {
            sets = new SetIndexManipulable();
            ivmanip = sets;
            sets.load(in, sets_sz);
        } else {
            sets = null;
            ivmanip = new IntSetManipulator();
        }
        net = NetGenericFactory.load(in, INDEX_FIRST_LINK, free_index, this);
        net.setPayloadManipulator(INDEX_SETID, ivmanip);
        // Loaded BitSet payloads are converted back to int masks when all rules fit, so
        // createMatchSession then yields the int session.
        if ((sets != null) && (sets.getHighestRule() < INTSET_RULE_LIMIT))
            switchToIntSets();
        net.setTransitionToStringMapper(this);
    }

    @Override
    public void endModify() {
        net.endModify();
        if (sets != null) sets.endModify();
    }

    @Override
    public void reset() {
        net.reset();
        if (sets != null) sets.reset();
        types_map.clear();
        free_index = INDEX_FIRST_LINK;
    }

    @Override
    public void startModify() throws DLTException {
        net.startModify();
        if (sets != null) sets.startModify();
    }
    
    /**
     * Raises the network's max index together with the counter so the new code is a valid
     * transition index.
     */
    private int addType(String type) throws DLTException {
        types_map.put(type, free_index++);
        net.setMaxIndex(free_index);
        return free_index - 1;
    }
    
    /**
     * Lookup only; unknown names give INDEX_UNMAPPED and the table is unchanged.
     */
    public int translateType(String type) {
        Integer i = types_map.get(type);
        if (i != null) return i;
        return INDEX_UNMAPPED;
    }
    
    /**
     * Like translateType, but assigns the next free code to an unknown name.
     */
    public int translateTypeAdding(String type) throws DLTException {
        Integer i = types_map.get(type);
        if (i != null) return i;
        return addType(type);
    }
    
    /**
     * Linear scan of the table; returns null when no name has this code.
     */
    String invertType(int index) {
        for (Map.Entry<String, Integer> en : types_map.entrySet())
            if (en.getValue() == index)
                return en.getKey();
        return null;
    }
    
    /**
     * Formats the names whose codes are set, as in "[a,b]", in the map's iteration order; with no
     * match it yields "[]".
     */
    String invertTypes(BitSet index) {
        StringBuilder res = new StringBuilder();
        char sep = '[';
        for (Map.Entry<String, Integer> en : types_map.entrySet()) {
            if (index.get(en.getValue())) {
                res.append(sep);
                res.append(en.getKey());
                sep = ',';
            }
        }
        if (sep == '[') res.append(sep);
        res.append(']');
        return res.toString();
    }

    /**
     * Returns the map's live entry view, so changes made through it alter the type table.
     */
    public Set<Map.Entry<String, Integer>> getTypesSet() {
        return types_map.entrySet();
    }

    @Override
    public void dumpNet(PrintStream out, int base) {
        net.dumpNet(out, base);
    }

    @Override
    public boolean dumpNet(PrintStream out) {
        return net.dumpNet(out);
    }

    @Override
    public void printStatistics(PrintStream out) {
        net.printStatistics(out);
    }

    /**
     * Empty because this object is itself the mapper handed to the network.
     */
    @Override
    public void setTransitionToStringMapper(Statistics stat) {
    }

    /**
     * Type codes are shown as the type name and the link target, and lower codes are left to the
     * network's own formatting.
     */
    @Override
    public String transitionToString(int c, int link) {
        if (c >= INDEX_FIRST_LINK)
            return invertType(c) + "->" + link;
        return net.transitionToString(c, link);
    }

    @Override
    public boolean verifyConsistency() {
        return net.verifyConsistency();
    }
    
    /**
     * Int-mask payload handling: a stored value v stands for the mask v+1, so -1 is the empty set
     * and 0 is {0}. Values are self-contained, so reference counting does nothing.
     */
    class IntSetManipulator implements PayloadManipulator {
        public void dereference(int val) {
        }

        /**
         * For example, a stored 4 gives mask 5, the set {0,2}.
         */
        public Object getObject(int val) throws DLTException {
            return Utils.bitSetFromIntMask(val+1);
        }

        /**
         * Union with the offset removed and restored: ex_val 0 ({0}) merged with {2} gives (1|4)-1
         * = 4, the set {0,2}.
         */
        public int merge(int ex_val, Object new_object) throws DLTException {
            if (new_object == null) return ex_val;
            assert ((BitSet)new_object).length() <= Integer.SIZE;
            return (ex_val + 1 | Utils.intMaskFromBitSet((BitSet)new_object)) - 1;
        }

        /**
         * Union of two stored values, with the offset removed from each first.
         */
        public int mergeInternal(int l_val, int r_val) throws DLTException {
            return (l_val + 1 | r_val + 1) - 1;
        }

        /**
         * A null operand counts as the empty set, so the result is -1.
         */
        public int intersect(int ex_val, Object new_object) throws DLTException {
            if (new_object == null) return -1;
            assert ((BitSet)new_object).length() <= Integer.SIZE;
            return (ex_val + 1 & Utils.intMaskFromBitSet((BitSet)new_object)) - 1;
        }

        public int intersectInternal(int l_val, int r_val) throws DLTException {
            return (l_val + 1 & r_val + 1) - 1;
        }

        public int subtract(int ex_val, Object new_object) throws DLTException {
            if (new_object == null) return ex_val;
            assert ((BitSet)new_object).length() <= Integer.SIZE;
            return (ex_val + 1 & ~ Utils.intMaskFromBitSet((BitSet)new_object)) - 1;
        }

        public int subtractInternal(int l_val, int r_val) throws DLTException {
            return (l_val + 1 & ~ (r_val + 1)) - 1;
        }

        /**
         * Values are never shared, so referencing returns the same value unchanged.
         */
        public int reference(int val) {
            return val;
        }
    }
}
