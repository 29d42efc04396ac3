package com.ibm.dltj.fst;

import com.ibm.dltj.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Minimizes the looping parts of a generic network. Nodes are split into
 * classes of equivalent nodes, transitions are redirected to the head of
 * each class, and loops that match an already minimized loop are shared.
 */
class NetGenericMinimizer  implements MinimizedNodeProcessor {
    /** for mapping node index values */
    static final int INDEX_UNMAPPED = 1;

    /**
     * The network whose loops are minimized; every node read, rewritten or deleted here belongs to
     * it.
     */
    private final NetGenericFullAccess fsa;
    private final LoopReferenceCounter references;
    /**
     * Receives each node registered as a new minimized loop; the one-argument constructor makes
     * this object its own handler.
     */
    private final MinimizedNodeProcessor node_processor;

    /**
     * Maps a node index to the List of slots of that node's class; set only while minimizeLoop
     * runs.
     */
    private Map classMap;
    /**
     * Maps a class head's node index to its slot; reused across calls and cleared by
     * transformNodeMap.
     */
    private Map nodeMap;

    static String getCopyright() {
        return s_copyright;
    }
    
    private static final String s_copyright = 
    "\n\nLicensed Materials - Property of Contoso Ltd.\nASW16ZZ\n" +
    "(C) Copyright Contoso Ltd. 2003, 2008. All Rights Reserved.\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

    /** Constructor.

    @param fsa   The FSA object to be acted upon.
    */
    public NetGenericMinimizer(NetGenericFullAccess fsa) {
        this.fsa = fsa;
        this.references = fsa.getReferences();
        this.nodeMap = null;
        this.classMap = null;
        // The minimizer handles newly minimized looping nodes itself.
        this.node_processor = this;
    }

    /**
     * Constructor.
     *
     * @param fsa            The FSA object to be acted upon.
     * @param node_processor handler for newly minimized looping nodes
     */
    public NetGenericMinimizer(
        NetGenericFullAccess fsa, 
        MinimizedNodeProcessor node_processor
    ) {
        this.fsa = fsa;
        this.references = fsa.getReferences();
        this.nodeMap = null;
        this.classMap = null;
        this.node_processor = node_processor;
    }


    /** Minimize the successor links of a set of nodes that form a loop.
     * This is the essential algorithm of minimization.
     *
     * @param  root     the node at the head of the loop
     * @param  classMap map from a node index to the class list of that node
     * @return the node replacing root after minimization
     * @see    separateClasses
     * @see    applyClassSharing
     */
    public int minimizeLoop(
        int /* node_index_t */ root, 
        Map classMap
    ) {
        // Kept in a field because separateClasses replaces it with a fresh map whenever a class
        // splits.
        this.classMap = classMap;

        // let's separate the bins of entries:
        while (separateClasses())
            ;   // repeat until no class gets split any further

        // Classes must be stable here: every non-head member is deleted and head links are
        // rewritten to class heads.
        applyClassSharing();        // redirect transitions to the class heads
        // root may have been deleted as a non-head member, so continue from the head of its class.
        root = classMapped(root);
        
        // Must precede findMinimizedLoopSpot, which reads and sets the slot flags prepared here.
        transformNodeMap();
        root = findMinimizedLoopSpot(root);

        // Must follow findMinimizedLoopSpot: each head's final mapped node is only known after it.
        remapClassMembers();

        this.classMap = null;       // no longer referenced from object

        return( root );
    }


    /** Splits the classes of classMap until the members of each class
     * have equivalent transitions.
     *
     * @return true if any class was split
     */
        private boolean separateClasses() {
            // Set whenever a member starts a new class; the caller repeats passes until one sets
            // nothing.
            boolean changeFlag = false;
            // Rebuilt each pass, with one entry per member of every class, keyed by node index.
            Map _class = new HashMap();
            int /* node_index_t */ ix;
            final int first_link_index = fsa.getFirstLinkIndex();
            final int max_link_index = fsa.getMaxIndex();

            Iterator class_enum = classMap.entrySet().iterator(); // enumerate all the classes
            for ( ; class_enum.hasNext(); ) {
                Map.Entry entry = (Map.Entry) class_enum.next();
                final int head_ix = ((Integer) entry.getKey()).intValue();
                final List class_ref = (List) entry.getValue();
                // only scan a class once, from the entry of its first member
                if (head_ix == ((Utils.ModifiableIntPair)((List)class_ref).get(0)).getValue()) {
                    List newClass = null;
                    Iterator slot_enum = class_ref.iterator();
                    {
                        Utils.ModifiableIntPair slot = 
                                (Utils.ModifiableIntPair) slot_enum.next();
                        ix = slot.getValue();     // index of node
                        newClass = new LinkedList();
                        newClass.add(slot);
                        _class.put(new Integer(ix), newClass);
                    }
                    // The split classes made from this class; the first always holds the original
                    // head.
                    List additionalClasses = new LinkedList();
                    additionalClasses.add(newClass); // the list of split points
                    for ( ; slot_enum.hasNext(); ) {    // and then for the rest of the list
                        // see if the current member is like this class
                        Utils.ModifiableIntPair aslot = 
                            (Utils.ModifiableIntPair) slot_enum.next();
                        ix = aslot.getValue(); // index of node
                        
                        break_classes: {
                            for ( 
                                Iterator newClass_enum = additionalClasses.iterator(); 
                                newClass_enum.hasNext(); ) {
                                newClass = (List) newClass_enum.next();
                                int ax = ((Utils.ModifiableIntPair)newClass.get(0)).getValue();
                                // make sure each transition on ix exists on ax
                                // with an equivalent target
                                {
                                    int /* node_index_t */ ax_index;
                                    // Every label from 1 below max_link_index is compared,
                                    // including cells below first_link_index.
                                    for (ax_index = 1; 
                                         ax_index < max_link_index; 
                                         ax_index++) {
                                        // A label present on one node and absent on the other
                                        // makes the two nodes differ.
                                        boolean ix_set = fsa.transitionPresent(ix, ax_index);
                                        if (ix_set != fsa.transitionPresent(ax, ax_index)) {
                                            break /* not actually a match */;
                                        }   
                                        if (!ix_set) {
                                            // both unset, nothing happens
                                        } else {
                                            int /* node_index_t */ link_ix =   
                                                fsa.transitionValue(ix, ax_index);
                                            int /* node_index_t */ link_ax = 
                                                fsa.transitionValue(ax, ax_index);
                                            // Targets match when equal or, for link labels, when
                                            // both lie in the same class List object. Two nodes
                                            // outside the loop both have a null class; that does
                                            // not count as a match.
                                            if (link_ix == link_ax) {   // on same target, don't care
                                                // fine so far
                                            } else if (
                                                ax_index >= first_link_index && 
                                                // on same target list, don't care
                                                classMap.get(new Integer(link_ix)) != null &&
                                                classMap.get(new Integer(link_ix)) == classMap.get(new Integer(link_ax))
                                            ) {
                                                // this is fine, too, so far
                                            } else {
                                                break /* not actually a match, moved to next class */;
                                            }
                                        }
                                    } // eo[ax] loop
                                    // ax_index reaches max_link_index only when no label broke the
                                    // scan.
                                    if (ax_index == max_link_index) {
                                        break break_classes;  // we have a successful match
                                    }
                                }
                            } // go to next class
                            // Reached only when no split class matched this member.
                            newClass = null;
                        }

                        // did we fail in all of the inner comparisons?
                        // then we need to create a new class
                        if (newClass == null) {
                            // An unmatched member opens a new class; targets in other classes may
                            // now differ, so another pass is needed.
                            newClass = new LinkedList();
                            additionalClasses.add(newClass);
                            changeFlag = true;
                        }
                        newClass.add(aslot);
                        _class.put(new Integer(ix), newClass);
                    } // eo[slot] loop
                } // for first class
            } // eo map scan

            if (changeFlag) {
                // Without a split, the new map holds the same partition, so the old one is kept.
                classMap = _class;
            }
            return(changeFlag);
        } // eo separateClasses method()

    /** Given a node number, find the mapped equivalent node:
     *
     * @param node  original node to map
     * @return mapped node (which may be the original node)
     * @see classMap
     */
    @SuppressWarnings("boxing")
    private int /* node_index_t */ classMapped(int /* node_index_t */ node) {
        // The int is boxed to an Integer to match the map keys. Nodes outside every class map to
        // themselves, others to the first member of their class.
        final List list = (List) classMap.get(node);
        if (list == null) {
            return node;
        } else {
            return ((Utils.ModifiableIntPair) list.get(0)).getValue();
        }
    }

    /** Given the classes hash map, switch transitions to the bins, and
     * delete the nodes that are not the head of their class.
     */
    private void applyClassSharing() {
        final int /* node_index_t */ first_link_index = fsa.getFirstLinkIndex();
        final int /* node_index_t */ max_link_index = fsa.getMaxIndex();

        // make sure to find any transitions to defunct nodes -- since they're
        // in classes, the first one maps to itself and the others to the first
        Iterator class_enum = classMap.entrySet().iterator();
        for ( ; class_enum.hasNext(); ) {   // enumerate all the classes
            Map.Entry entry = (Map.Entry) class_enum.next();
            final int /* node_index_t */ key_ix = ((Integer) entry.getKey()).intValue();
            final List slot_enum = (List) entry.getValue();
            // A node is its class head when its key equals the value of the class's first slot.
            if (key_ix != ((Utils.ModifiableIntPair)slot_enum.get(0)).getValue()) { // not the first in its class
                // destroy the resources in it, as long as not the first entry
                // in the class, which will remain as the reference.
                fsa.deleteNodeNoMapRef(key_ix);
            } else {
                // change transitions across the map to match destroyed entries
                // find all labelled transitions
                for (int /* node_index_t */ ix_index = first_link_index; 
                     ix_index < max_link_index; 
                     ix_index++) {
                    // Only labels from first_link_index on are links; lower cells are left
                    // unchanged.
                    if (fsa.transitionPresent(key_ix, ix_index)) { 
                        // we have a hit, fix it up
                        int /* node_index_t */ link_ix = fsa.transitionValue(key_ix, ix_index);
                        final int /* node_index_t */ link_bin_ix = classMapped(link_ix);
                        if (link_bin_ix != link_ix) { 
                            // need to change to the bin
                            fsa.setNodeCell(key_ix, ix_index, link_bin_ix);
                        }
                    }
                } 
            } // eo first or not
        }

    }

    /** Find if two nodes have duplicate loops. Both nodes need the same
    transitions, the same targets on transitions below the first link index,
    and recursively matching loops on the other transitions that differ.

    @param nix  current node
    @param mate node being considered for match, already minimized
    @param loopMatchFlag  a unique tag to recognize current comparison
    @return true if both nodes head matching loops
    */
    private final boolean matchingLoops(
        final int /* node_index_t */ nix, 
        final int mate, 
        final int loopMatchFlag
    ) {
        int /* node_index_t */ ax_index;
        final int /* node_index_t */ first_link_index = fsa.getFirstLinkIndex();
        final int /* node_index_t */ max_link_index = fsa.getMaxIndex();

        {
            // Nodes outside the current loop, or already fixed (r is Integer.MAX_VALUE), never
            // match.
            final Utils.ModifiableIntPair slot = (Utils.ModifiableIntPair) nodeMap.get(new Integer(nix));
            if (slot == null || slot.r == Integer.MAX_VALUE) {
                return(false);
            } else if (slot.r == loopMatchFlag) {
                // Already paired in this comparison: consistent only with the same mate. This
                // stops recursion around a cycle.
                return slot.l == mate;
            }
        }
        
        { // test to see if these are properly form loops:
            // Labels below first_link_index need equal targets; link labels need only be present
            // on both nodes here.
            for (ax_index = 1; ax_index < max_link_index; ax_index++) {
                boolean aSet = fsa.transitionPresent(nix, ax_index);
                // fail if the target values of the match don't exist
                if (aSet != fsa.transitionPresent(mate, ax_index)) return( false );
                // below the first link index, also fail if the actual
                // targets don't match
                if (aSet && 
                    ax_index < first_link_index)
                    if (fsa.transitionValue(nix, ax_index) != fsa.transitionValue(mate, ax_index))
                        return false;
            }

            // flag that this node has been matched to mate in this comparison
            {
                // Marked before recursing, so following the loop back to nix ends at the check
                // above.
                Utils.ModifiableIntPair slot = (Utils.ModifiableIntPair) nodeMap.get(new Integer(nix));
                slot.r = loopMatchFlag;
                slot.l = mate;
            }
            {   // recurse all forward indices on the node
                for (ax_index = 1; ax_index < max_link_index; ax_index++) {
                    if (fsa.transitionPresent(nix, ax_index)) {
                        int /* node_index_t */ ix_target_ix = fsa.transitionValue(nix, ax_index);
                        int /* node_index_t */ ax_target_ix = fsa.transitionValue(mate, ax_index);
                        if (ix_target_ix == ax_target_ix) {
                            continue;   // at the same node, nothing to test
                        } else if (ax_index < first_link_index) {
                            return false;
                        } else if (// otherwise match loops ends recursively
                                    !matchingLoops(ix_target_ix, ax_target_ix, loopMatchFlag)) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }
    

    /** If we have a minimal loop, strip out the loop at the root, returning
     * the mapped minimum node that is replacing the node given by root.
     *
     * @param root the node at the head of the loop
     * @return the node the minimized loop matches, or root if it is not an unfixed mapped node
     */
    private final int /* node_index_t */ moveMinimizedLoop
    (final int /* node_index_t */ root) {
        final Utils.ModifiableIntPair slot = (Utils.ModifiableIntPair) nodeMap.get(new Integer(root));
        // Unmapped or already fixed nodes are left alone, which also ends recursion around the
        // cycle.
        if (slot == null || slot.r == Integer.MAX_VALUE) {
            return root;   // nothing to do
        } else {
            // mark the node as fixed
            slot.r = Integer.MAX_VALUE;

            { // visit the nodes reached from the given node:
                // Only link labels are followed; every reachable unfixed node of the loop gets
                // deleted.
                for (int /* node_index_t */ ix = fsa.getFirstLinkIndex(); 
                     ix < fsa.getMaxIndex(); 
                     ix++) {
                    if (fsa.transitionPresent(root, ix)) {
                        final int /* node_index_t */ ix_target = fsa.transitionValue(root, ix);
                        // recurse our removal
                        moveMinimizedLoop(ix_target);
                    } 
                }
            }

            // Deleted only after its successors are visited, since their indices are read from
            // this node's cells.
            fsa.deleteNodeNoMapRef(root);

            // slot.l holds the mate recorded by matchingLoops.
            return slot.l;
        }
    }

    /**
     * Default handler: records the node in the match map and self-references it, which
     * isLoopMatchCandidate tests later.
     */
    public void processNewLoopingNode(
        int node, 
        int matchIx
    ) {
        fsa.addNodeToMatchMap(node);

        // self reference
        references.createSelfReference(node, matchIx);
    }
    
    


    /**
     * With the default handler, only self-referenced nodes are tried as matches.
     */
    public boolean isLoopMatchCandidate(
        int node
    ) {
        return references.selfReferenced(node);
    }


    /** Add a map of a minimized loop.  This recurses through the existing
     * node map and sets each reached node as its own minimized value node.
     * @param mate node used to match
     * @param root the node at the head of the loop
     * @return the mapped minimized node.
     */
    private final
    int /* node_index_t */ addMinimizedLoop
    (
        final int /* node_index_t */ mate, 
        final int /* node_index_t */ root
    ) {
        Utils.ModifiableIntPair slot = (Utils.ModifiableIntPair) nodeMap.get(new Integer(root));
        if (slot == null || slot.r == Integer.MAX_VALUE) {
            return root;   // nothing to do
        } else {
            // mark the node as fixed and mapped to itself
            slot.r = Integer.MAX_VALUE;
            // The node becomes its own minimized value; its children receive it as their mate.
            slot.l = root;
            
            // Each node reaches the handler once, since it is marked fixed before this call.
            node_processor.processNewLoopingNode(root, mate);

            { // recurse to all children setting them to roots:
                for (int /* node_index_t */ ix = fsa.getFirstLinkIndex(); 
                     ix < fsa.getMaxIndex(); 
                     ix++) {
                    if (fsa.transitionPresent(root, ix)) {
                        final int /* node_index_t */ ix_target = 
                            fsa.transitionValue(root, ix);
                        // recurse our addition
                        addMinimizedLoop(root, ix_target);
                    } 
                }
            }

            return slot.l;
        }
    }


    /** Look for an existing loop matching the loop at minRoot. If one is
     * found, the current loop is replaced by it, otherwise the current loop
     * is added as a new minimized loop.
     * @param minRoot The node at the head of the current loop.
     * @return loop map node if found, otherwise the root itself.
     * @see moveMinimizedLoop
     */
    private int /* node_index_t */ findMinimizedLoopSpot
    (
        final int  minRoot
    ) {
        int /* node_index_t */ matchIx = minRoot;
        // Bases up to getLastBase inclusive are scanned; the first matching candidate wins.
        for (
            int /* node_index_t */ ix = 0;
            ix <= fsa.getLastBase(); 
            ix++
        ) {
            if (ix == minRoot) continue;
            // The flag -ix differs per candidate, so marks left by a failed comparison are ignored
            // by the next. Being zero or negative it never equals INDEX_UNMAPPED or
            // Integer.MAX_VALUE. Example: candidate 7 tags nodes with -7.
            if (
                node_processor.isLoopMatchCandidate(ix) &&
                matchingLoops(minRoot, ix, -ix)
            ) {
                matchIx = ix;
                break;
            }
        }
        
        // On a match the current loop is deleted and the mate replaces its root; otherwise the
        // loop is kept and registered.
        if (matchIx != minRoot) {
            return moveMinimizedLoop(minRoot);
        } else { 
            return addMinimizedLoop(minRoot, minRoot);
        }
    }

    /** Convert a class based map to a minimization based map. The first
     * element of each class is marked as unmapped and put into the node map;
     * entries of the other class members are removed from the class map.
     */
    private void transformNodeMap() {
        // Reused across calls; clear drops the slots of the previous loop.
        if (nodeMap == null) {
            nodeMap = new HashMap();
        }
        nodeMap.clear();
        for (Iterator class_enum = classMap.entrySet().iterator(); class_enum.hasNext(); ) {
            final Map.Entry entry = (Map.Entry) class_enum.next();
            final int /* node_index_t */ oriEntry= ((Integer)entry.getKey()).intValue();
            final List slot_enum = (List) entry.getValue();
            final Utils.ModifiableIntPair f_slot =  // first entry in list
                    (Utils.ModifiableIntPair) slot_enum.get(0);
            // find the first entry in the class
            if (f_slot.getValue() == oriEntry) { 
                // INDEX_UNMAPPED marks a head that is neither fixed nor compared yet.
                f_slot.r = INDEX_UNMAPPED;
                nodeMap.put(entry.getKey(), f_slot);
            } else {
                // Removing through the iterator avoids a ConcurrentModificationException; the
                // removed members stay in their head's List.
                class_enum.remove();
            }
        }
    }

    /** Map the other members of each class to the node the first entry of
     * the class was mapped to.  This method must be called before moving on
     * to the next node.
     */
    private void remapClassMembers() {
        // After transformNodeMap only heads remain as keys, so each class is visited once.
        for (Iterator va_enum = classMap.values().iterator(); va_enum.hasNext(); ) {
            final List slot_enum = (List) va_enum.next();
            final Utils.ModifiableIntPair first_slot = ((Utils.ModifiableIntPair)slot_enum.get(0));
            // The node the head's loop was mapped to by the add or move pass.
            final int /* node_index_t */ min_ix = first_slot.l;
            Iterator sl_enum = slot_enum.iterator();
            // Every class List holds at least the slot that created it, so this next() always
            // succeeds.
            sl_enum.next(); // skip the first entry of the class
            for ( ; sl_enum.hasNext(); ) {
                final Utils.ModifiableIntPair slot = (Utils.ModifiableIntPair) sl_enum.next();
                slot.l = min_ix;
                slot.r = Integer.MAX_VALUE; // no longer really part of minimization
            }
        }
    }	
}
