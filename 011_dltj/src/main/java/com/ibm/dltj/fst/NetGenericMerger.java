package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** A class to use for various merging and modification operations upon net 
 *  structures.  
 */
public class NetGenericMerger implements NetGeneric.ChangeEncapsulator
{    
    /** Threshold which will use a different algorithm for loop merges. */
    static final int LIST_THRESHOLD = 128; 
    
    /** Our copyright marker. */
    static String getCopyright() {
    return "\n\nLicensed Materials - Property of Acme Lexica\nASW16ZZ\n"
            +"(C) Copyright Acme Lexica 2003, 2008. All Rights Reserved.\n"
            +"US Government Users Restricted Rights - Use, duplication or\n"
            +"disclosure restricted by GSA ADP Schedule Contract with Acme Lexica.\n\n";
    }
    
    /** An integer value that is returned in place of a base or index in cells
     *  where no value exists. 
     */
    static final int VALUE_NOT_PRESENT = -1;
    
    static final int BASE_EMPTY     = -1;                // node for the empty path

    /** The recursion root for the current operation. */
    MergerNode rfsa;
    
    
    /** The manipulator used to merge integer values. */
    final NetGeneric.IntegerValueManipulator ivmanip;
    
    /** The minimizer used to remove loop identity by requiring that each node
     *  in the net occur only once. 
     */
    final NetGenericMinimizer minimizer;

    
    /** The structure to be edited. */
    final NetGenericFullAccess fsa;
    
    /** A map for nodes handled during the current operation. */
    final HashMap loopMap;
    
    /** Make a new instance for performing merge operations on the passed 
     *  object, all of which is assumed to be in memory. 
     */
    NetGenericMerger(NetGenericFullAccess nfsa, MergerNode root_to_add, NetGeneric.IntegerValueManipulator ivmanip) {
        // By default each merger gets its own minimizer for this net.
        this(nfsa, root_to_add, ivmanip, new NetGenericMinimizer(nfsa));
	}
	
    /** Make a new instance for performing merge operations on the passed 
     *  object, all of which is assumed to be in memory. 
     */
    NetGenericMerger(NetGenericFullAccess nfsa, MergerNode root_to_add, NetGeneric.IntegerValueManipulator ivmanip, NetGenericMinimizer minimizer) {
        this.minimizer = minimizer;
        fsa = nfsa;
        rfsa = root_to_add;
        loopMap   = new HashMap();
        // A null manipulator falls back to the net's own.
        this.ivmanip = ivmanip == null ? nfsa.getIntegerValueManipulator() : ivmanip;
    }
    
    /** Revise the target reference root to the indicated value. */
    void reset(MergerNode node) {
        rfsa = node;
        loopMap.clear();
    }
    
    
    
    
    public int Apply(int input_root) throws DLTException {
        // With no node to add, the input root is returned unchanged.
        if (rfsa == null) return input_root;
        assert(loopMap.isEmpty());
        
        // From 128 indices on, the Big variant is used. It visits only the indices present in
        // either node instead of scanning all of them.
        if (fsa.getMaxIndex() >= LIST_THRESHOLD)
            return mergeLoopRecursionBig(input_root, rfsa, 0).node.l;
        else
            return mergeLoopRecursion(input_root, rfsa, 0).node.l;
    }

    
    /*******************************************************************
     *                     LOOP MERGE OPERATIONS                       *
     *******************************************************************/

    /** A merge result, paired with the list of entries of a loop that has
     *  not been minimized yet. 
     */
    private static class NodeListPair {
        /** The merged node and the shallowest depth it refers back to. */
        final Utils.ModifiableIntPair node;
        /** The entries of a not yet minimized loop, or null. */
        final List list;
        NodeListPair(Utils.ModifiableIntPair n, List l) { node = n; list = l; }
    };
    
    /**
     * This is the memo key for an (abstract node, net node) pair. Its hash and equality depend on
     * MergerNode implementing hashCode and equals.
     */
    private static class NodePair
    {
        int r;
        MergerNode l;
        NodePair(MergerNode lhs, int rhs) { l = lhs; r = rhs; }
        public int hashCode() { return Utils.combineHash(l.hashCode(), r); }
        public boolean equals(Object obj) {
            NodePair ip = (NodePair) obj;
            return r == ip.r && l.equals(ip.l); 
        }
        public String toString() { return new StringBuffer().append("(").append(l).append(", ").append(r).append(")").toString(); }
    };

    
    /**
     * This scratch buffer is shared by every recursion level. That works only because it is filled
     * and consumed by reserveFitForTrans before the recursion begins. It must not be read after
     * that point.
     */
    private int[] temp_trans_array = new int[8];
    
    
    /** Merge the abstract node r into the net node l, recursing through the
     *  links of both.  Loops are collected in a list and minimized once the
     *  recursion is back at the depth the loop refers to. 
     *  @param l  The node of the edited net. 
     *  @param r  The node to be merged into it. 
     *  @param depth  The current recursion depth. 
     */
    final NodeListPair mergeLoopRecursion(int l, MergerNode r, int depth) 
    throws DLTException 
    {
        // Locate if this traversal has already been handled before and be done.
        NodePair key = new NodePair(r, l);
        // An in-progress entry still carries the depth at which it was created, so meeting it
        // again reports a back-reference to that depth. A finished entry carries MAX_VALUE.
        Utils.ModifiableIntPair old_result = (Utils.ModifiableIntPair)loopMap.get(key); 
        if (old_result != null)
            return new NodeListPair(old_result, null);
        // Immediate termination of search on preproccessing function result.
        if (!r.startCopy())
            return new NodeListPair(new Utils.ModifiableIntPair(l, Integer.MAX_VALUE), null);
            
        /* Reserve the merged node first, so that its base is known before the
         * recursion.
         */
        int max = fsa.getMaxIndex();
        temp_trans_array = Utils.assureIntArrayRoom(temp_trans_array, max, 2, 1);
        int set_size = 0;
        for (int i=1 ; i<max ; ++i) 
            if (fsa.transitionPresent(l, i) || r.transitionPresent(i)) 
                temp_trans_array[set_size++] = i;
        
        int obase0 = fsa.reserveFitForTrans(temp_trans_array, set_size);
        Utils.ModifiableIntPair new_result = new Utils.ModifiableIntPair(obase0, depth);
        loopMap.put(key, new_result);
        // Starting at depth+1 means nothing refers back to this depth or higher. For example,
        // suppose node A is at depth 2 and its descendant C at depth 4 links back to A. C then
        // sees 2, stays open and passes its list up, and A sees 2 >= 2 and minimizes the loop.
        int min_complete_depth = depth + 1;
        List open_list = null;
        
        for (int i=1; i<max; ++i) {
            int n0toffset = VALUE_NOT_PRESENT ;
            boolean l0 = fsa.transitionPresent(l, i);
            if (l0) n0toffset = fsa.transitionValue(l, i);
            boolean l1 = r.transitionPresent(i);
            if (l0 && !l1) {
                fsa.setNodeCell(obase0, i, n0toffset);
            } else if (l1) {
                if (i < fsa.getFirstLinkIndex()) {
                    Object n1toffset = r.transitionValue(i);
                    n0toffset = ivmanip.integerValueMerge(i, n0toffset, n1toffset);
                    fsa.setNodeCell(obase0,i, n0toffset);
                } else {
                    NodeListPair sub = mergeLoopRecursion(n0toffset, r.getTransition(i), depth + 1);
                    // Results marked MAX_VALUE never lower the minimum.
                    min_complete_depth = Math.min(min_complete_depth, sub.node.r);
                    fsa.setNodeCell(obase0, i, sub.node.l);
                    if (sub.list != null) {
                        if (open_list == null) {
                            open_list = sub.list;
                        } else {
                            open_list.addAll(sub.list);
                        }
                    }
                }
            }
        }

        // This is called after all children are merged and only when startCopy returned true.
        r.finalizeCopy();
        
        // No child refers back to this depth or above, so this node is outside every open loop.
        // Any child loops have already been closed below it.
        if (min_complete_depth > depth) {
            assert(open_list == null);
            obase0 = fsa.attachNonloopingNode(obase0);
            new_result.l = obase0;
            // MAX_VALUE marks the entry as finished, so later memo hits do not look like
            // back-references.
            new_result.r = Integer.MAX_VALUE;
        } else {
            // The loop entries are collected until the recursion is back at 
            // the depth the loop refers to. 
            if (open_list == null)
                open_list = new LinkedList();
            open_list.add(new_result);
            
            // Minimize the loop once it is closed at the current depth.
            if (min_complete_depth >= depth) {
                // When min_complete_depth equals depth, the loop closes here. When it is smaller,
                // the list is passed up until the referenced depth is reached.
                minimizeLoop(obase0, open_list); 
                open_list = null;
            }
        }

        return new NodeListPair(new_result, open_list);
    }

    /** This is similar to <code>mergeLoopRecursion()</code>, but is tuned 
     *  for dealing with sizeable machines. 
     *  @see #mergeLoopRecursion
     */
    final NodeListPair mergeLoopRecursionBig(int l, MergerNode r, int depth) 
    throws DLTException 
    {
        // Locate if this traversal has already been handled before and be done.
        NodePair key = new NodePair(r, l);
        Utils.ModifiableIntPair old_result = (Utils.ModifiableIntPair)loopMap.get(key); 
        if (old_result != null)
            return new NodeListPair(old_result, null);
        // Immediate termination of search on preproccessing function result.
        if (!r.startCopy())
            return new NodeListPair(new Utils.ModifiableIntPair(l, Integer.MAX_VALUE), null);
            
        /* Gather the value indices of both nodes, then merge in the link
         * indices of both. 
         */
        int big_end = fsa.getFirstLinkIndex();
        int set_size = 0;
        
        for (int i=1 ; i<big_end ; ++i) 
            if (fsa.transitionPresent(l, i) || r.transitionPresent(i)) 
                ++set_size;
        
        // The size is the number of value indices present in either node plus the link count of l.
        // The links of r are added by the merge below.
        int[] transition_array = new int[set_size + fsa.gatherNodeLinksCount(l)];
        int count = 0;
        for (int i=1 ; i<big_end ; ++i) 
			if (fsa.transitionPresent(l, i) || r.transitionPresent(i)) 
			    transition_array[count++] = i;
			
		fsa.gatherNodeLinks(l, transition_array, count);
		// The result is sorted only because value indices all lie below getFirstLinkIndex and
		// gatherLinks returns sorted indices.
		transition_array = Utils.mergeSortedIntSets(transition_array, r.gatherLinks());
        
		/* Reserve the merged node first, so that its base is known before the
		 * recursion.
		 */
        int obase0 = fsa.reserveFitForTrans(transition_array, transition_array.length);
        Utils.ModifiableIntPair new_result = new Utils.ModifiableIntPair(obase0, depth);
        
        loopMap.put(key, new_result);

        int min_complete_depth = depth + 1;
        List open_list = null;
        
        // Every index in the array is present in at least one of the two nodes, so the branches
        // below cover each one.
        for (int idx = 0 ; idx < transition_array.length ; ++idx) 
        {
            int i = transition_array[idx];
            int n0toffset = VALUE_NOT_PRESENT ;
            boolean l0 = fsa.transitionPresent(l, i);
            if (l0) n0toffset = fsa.transitionValue(l, i);
            boolean l1 = r.transitionPresent(i);
            if (l0 && !l1) {
                fsa.setNodeCell(obase0, i, n0toffset);
            } else if (l1) {
                if (i < fsa.getFirstLinkIndex()) {
                    Object n1toffset = r.transitionValue(i);
                    n0toffset = ivmanip.integerValueMerge(i, n0toffset, n1toffset);
                    fsa.setNodeCell(obase0,i, n0toffset);
                } else {
                    NodeListPair sub = mergeLoopRecursionBig(n0toffset, r.getTransition(i), depth + 1);
                    min_complete_depth = Math.min(min_complete_depth, sub.node.r);
                    fsa.setNodeCell(obase0, i, sub.node.l);
                    if (sub.list != null) {
                        if (open_list == null) {
                            open_list = sub.list;
                        } else {
                            open_list.addAll(sub.list);
                        }
                    }
                }
            }
        }

        r.finalizeCopy();
        
        if (min_complete_depth > depth) {
            assert(open_list == null);
            obase0 = fsa.attachNonloopingNode(obase0);
            new_result.l = obase0;
            new_result.r = Integer.MAX_VALUE;
        } else {
            if (open_list == null)
                open_list = new LinkedList();
            open_list.add(new_result);
            if (min_complete_depth >= depth) {
                minimizeLoop(obase0, open_list); 
                open_list = null;
            }
        }

        return new NodeListPair(new_result, open_list);
    }
    
    
    /** Minimize the loop formed by the listed entries. 
     *  @param nodes  A list of entries for recursions carried during the merge.
     *  @return  The revised node reference. 
     */
    int minimizeLoop(int start, List nodes) 
    {
        // Each entry's base maps to the whole list. This is the same shape the in-place merger
        // builds for the minimizer.
        HashMap lref = new HashMap();

        for (Iterator it = nodes.iterator() ; it.hasNext() ; ) {
            Utils.ModifiableIntPair fnode = (Utils.ModifiableIntPair) it.next();
            lref.put(new Integer(fnode.l), nodes);
        }

        return minimizer.minimizeLoop(start, lref);
    }

    
    /** The abstract structure to be mirrored as a net.  A traversal is assumed
     *  from a root node. 
     */    
    public static interface MergerNode {
        /** Return a boolean indicating if the traversal of this node should be 
         *  pursued. 
         */
        boolean startCopy() throws DLTException;

        /** Return the sorted indices of all outgoing links of this node. */
        int[] gatherLinks();
        
        /** Return true if the indicated transition index is in use for this node.
         */
        boolean transitionPresent(int index);
        
        /** Return the stored value for the transition at the indicated index. */
        Object transitionValue(int index) throws DLTException;
        
        /** Return the node linked at the indicated index. */
        MergerNode getTransition(int index);
        
        /** Indication that the node has been fully read. */
        void finalizeCopy();
        
        /** Correctly implemented, for use in map-based operations. */
        int hashCode();
        /** Correctly implemented, for use in map-based operations. */
        boolean equals(Object o);
    }
}
