/*
 * Enumerates the ways to split a text span into consecutive dictionary matches and hands each
 * complete split to a DecompositionTarget. decompose looks up matches at a position, and
 * do_decompose tries each match that stays inside the span. The current component checks the match
 * with next_state; a surviving component either completes the span or recurses from the match's
 * end. For a completed chain, the first component chooses the final path before the target
 * receives the component list. A false answer from the target aborts the search and blocks later
 * calls until reset.
 */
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
 * A generic class for decomposers based on state machines.<p>
 */
public class FSADecomposer<COMPONENT extends Decomposer.Component<COMPONENT>> implements Decomposer {
    static String getCopyright() { return
        "\n\n"+
        "Licensed Materials - Property of IBM\n"+
        "5724-Z21 ASW16ZZ\n"+
        "(C) Copyright IBM Corp. 2003, 2013. All Rights Reserved.\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with"+" IBM Corp.\n"+
        "\n";
    } // getCopyright

    /** The target for completed decompositions. */
    private final DecompositionTarget target;

    /** Buffer of dictionary matches. */
    private final MatchBuffer match_buffer = new MatchBuffer();

    /** Source of text to decompose. */
    private CharacterIterator itr;
    /** Dictionaries to use. */
    private MultiNet[] nets;
    /**
     * Set instead of nets when decompose is given a single MultiNet.
     */
    private MultiNet onenet;

    /**
     * End of the span being decomposed; matches running past it are skipped.
     */
    private int compound_end;
    /**
     * Number of decompositions accepted by the target since the last reset, also passed to it with
     * each one.
     */
    private int count;
    private boolean aborted = false;

    /**
     * Construct a Finite State Automaton Decomposer.
     *@param target target of discovered decompositions
     *@param clist list of components
     */
    public FSADecomposer(DecompositionTarget target, ComponentList<COMPONENT> clist) {
        this.clist = clist;
        this.clist.setDecompositionTarget(target);
        this.target = target;
    }

    /* Javadoc inherited. */
    public void decompose(int start, int end, CharacterIterator itr, Object nets) {
        // Once aborted, every call is ignored until reset.
        if (aborted) {
            return;
        }

        this.itr = itr;
        clist.setCharacterIterator(itr);

        compound_end = end;
        this.nets = (nets instanceof MultiNet)? null : (MultiNet[]) nets;
        onenet = (nets instanceof MultiNet)? (MultiNet) nets : null;
        // do_decompose returns false only when the target refused a decomposition.
        aborted = !do_decompose(start);
        match_buffer.clear();
        clist.clear();
    }

    private boolean do_decompose(int start) {
        // The list's current item becomes this segment's component starting at start, and it is
        // popped before returning.
        final Component curItem = clist.getCurItem();

        clist.commitItem();
        curItem.start = start;

        // This lookup's matches occupy buffer entries start_pos to end_pos - 1.
        int start_pos = match_buffer.mpos;

        lookup(start);

        int end_pos = match_buffer.mpos;

        // Entries are tried from the last to the first.
        for (int i = end_pos - 1; i >= start_pos; i--) {
            GlossCollection gloss = match_buffer.gloss[i];
            int end = match_buffer.index[i];

            if (end > compound_end) {
                continue;
            }

            curItem.end = end;
            curItem.glosses = gloss;

            Component next = curItem.next_state();

            if (next != null) {
                if (end == compound_end) {
                    // Only chains whose last component has a final code of zero or more count as
                    // decompositions.
                    if (next.final_code() >= 0) {
                        clist.getFirst().choose_final_path((COMPONENT) next);
                        if (!target.processDecomposition(clist, count)) {
                            return false;
                        }
 
                        ++count;
                    }
                } else if (!do_decompose(end)) {
                    return false;
                }
            }
        }
        // The match level is popped only when this call's lookup added entries.
        if (end_pos > start_pos) {
            match_buffer.popMatch();
        }

        ((ComponentList) clist).popItem((ListBase) curItem);

        return true;
    }

    /**
     * Lookup matches in the dictionaries.
     *@param start starting position
     */
    private void lookup(int start) {
        int old_end = match_buffer.mpos;
        // Counts the nets that produced matches.
        int naways = 0;

        if (nets != null) {
            for (int n = 0; n < nets.length; n++) {
                // Resets the iterator so each net reads from start.
                itr.setIndex(start);
                if (nets[n].traverse(itr, match_buffer) > 0) {
                    naways++;
                }
            }
            // Only several nets with matches can produce repeated end indices.
            if (naways > 1) {
                combineDuplicateIndices(old_end);
            }
        } else {
            itr.setIndex(start);
            onenet.traverse(itr, match_buffer);
        }
    } // lookup

    /**
     * Merges the entries added since old_end that share an end index into one gloss collection and
     * rewrites them in ascending end order; for example, ends 5, 7, 5 become 5 with both gloss
     * sets, then 7.
     */
    private void combineDuplicateIndices(int old_end) {
        final int added_matches = match_buffer.mpos - old_end;

        if (added_matches == 0) {
            return;
        }

        HashSet s = new HashSet();

        for (int i = old_end; i < match_buffer.mpos; i++) {
            s.add(match_buffer.index[i]);
        }
        // All end indices are distinct, so there is nothing to merge.
        if (s.size() == added_matches) {
            return;
        }

        SortedMap m = new TreeMap();

        for (int i = old_end; i < match_buffer.mpos; i++) {
            if (! m.containsKey(match_buffer.index[i])) {
                m.put(match_buffer.index[i], new GlossCollection(match_buffer.gloss[i]));
                continue;
            }

            GlossCollection newgl = (GlossCollection) m.get(match_buffer.index[i]);

            newgl.addAll(match_buffer.gloss[i]);

            m.put(match_buffer.index[i], newgl);
        }
        match_buffer.popMatch();

        Iterator keys = m.keySet().iterator();
        Iterator values = m.values().iterator();
        int pos = old_end;

        while (keys.hasNext()) {
            match_buffer.index[pos] = (Integer) keys.next();
            match_buffer.gloss[pos] = (GlossCollection) values.next();
            pos++;
        }
        match_buffer.mpos = pos;

        if (match_buffer.matchLength() > 0) {
            match_buffer.pushMatch();
        }
    } // combineDuplicateIndices

    /* Javadoc inherited. */
    public int numDecomp() {
        // An aborted run also counts the decomposition that was refused.
        return count + (aborted ? 1 : 0);
    }

    /* Javadoc inherited. */
    public void reset() {
        count = 0;
        aborted = false;
    }

    /* Javadoc inherited. */
    public boolean close() {
        target.closeDecomposition(count);

        // True if the run was aborted or found at least one decomposition.
        return aborted || (count > 0);
    }

    /** A group of finite state traversers. */
    private final ComponentList<COMPONENT> clist;
}
