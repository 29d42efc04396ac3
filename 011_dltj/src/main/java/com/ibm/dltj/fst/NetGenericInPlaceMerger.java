package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;
import java.util.LinkedList;

/** A class to use for various merging and modification operations upon net 
 *  structures.
 */
class NetGenericInPlaceMerger implements NetGeneric.ChangeEncapsulator
{    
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
    int rroot;
    
    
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
    


    NetGenericInPlaceMerger(NetGenericFullAccess nfsa, int root_to_add) {
        // Passing a null minimizer makes the other constructor create one for this net.
        this(nfsa, root_to_add, nfsa.getIntegerValueManipulator(), null);
    }
    
    /** Make a new instance for performing merge operations on the passed 
     *  object, all of which is assumed to be in memory. 
     */
    NetGenericInPlaceMerger(NetGenericFullAccess nfsa, int root_to_add, NetGeneric.IntegerValueManipulator ivmanip, NetGenericMinimizer minimizer) {
		this.minimizer = minimizer == null ? new NetGenericMinimizer(nfsa) : minimizer;
		fsa = nfsa;
		rroot = root_to_add;
		loopMap   = new HashMap();
		this.ivmanip = ivmanip;
	}
	
    /** Revise the target reference root to the indicated value. */
    void reset(int root_to_add) {
        rroot = root_to_add;
        // The map keeps its entries after an operation, so it must be cleared before the next
        // Apply.
        loopMap.clear();
    }
    
    
	
    public int Apply(int input_root) throws DLTException {
        // Entries from an earlier operation would be returned as stale results, which is why Apply
        // needs reset() in between.
        assert(loopMap.isEmpty());
        // The top call has no parent nodes, hence the -1 values, and no enclosing loop collection,
        // hence the nulls.
        return mergeLoopRecursion(input_root, rroot, -1, -1, null, null);
    }

    
    /*******************************************************************
     *                     LOOP MERGE OPERATIONS                       *
     *******************************************************************/

    
    
    /** Merge the node net1 into the node net0, recursing through the links of
     *  both.  Loops that are entered together are collected and minimized
     *  when the loop is left.  If both nodes are the same, net0 is returned. 
     */
    protected final int mergeLoopRecursion(int net0, int net1, int onet0, int onet1, 
                                           HashMap outside_refs, LinkedList outside_list) 
    throws DLTException 
    {
        if (net0 == net1)
            return net0;
        
        // Locate if this traversal has already been handled before and be done.
        Utils.HashableIntPair key = new Utils.HashableIntPair(net1, net0);
        // The memo makes cycles terminate: a pair met again along a loop returns the base already
        // reserved for it. The key holds net1 first, and every lookup in this class uses the same
        // order.
        Utils.ModifiableIntPair old_result = (Utils.ModifiableIntPair)loopMap.get(key); 
        if (old_result != null)
            return old_result.l;
        
        HashMap loop_refs = outside_refs;
        LinkedList cur_list = outside_list;
        // A fresh loop collection is started only when both nodes are self-referenced and at least
        // one has a different self-reference from the node it was reached from. Otherwise entries
        // join the caller's collection.
        if (fsa.getReferences().selfReferencedM1(net0) && fsa.getReferences().selfReferencedM1(net1)
            && (!fsa.getReferences().sameSelfReferenceM1(net0, onet0) 
                || !fsa.getReferences().sameSelfReferenceM1(net1, onet1))) 
        {
            loop_refs = new HashMap();
            cur_list = new LinkedList();
        }
            
        /* Reserve the merged node first, so that its base is known before the
         * recursion.
         */
        int obase0 = fsa.reserveFitForMerge(net0, net1);
        Utils.ModifiableIntPair new_result = new Utils.ModifiableIntPair(obase0, 0);
        loopMap.put(key, new_result);
        
        // Index 0 is never merged. Indices below getFirstLinkIndex hold values, which ivmanip
        // combines. Higher indices are links, which are merged recursively.
        for (int i=1; i<fsa.getMaxIndex(); i += 1) {
            int n0toffset = VALUE_NOT_PRESENT ;
            boolean l0 = fsa.transitionPresent(net0, i);
            if (l0) n0toffset = fsa.transitionValue(net0, i);
            boolean l1 = fsa.transitionPresent(net1, i);
            if (l0 && !l1) {
                fsa.setNodeCell(obase0, i, n0toffset);
            } else if (l1) {
                int n1toffset = fsa.transitionValue(net1, i);
                if (!l0)
                    fsa.setNodeCell(obase0,i, n1toffset);
                else if (i < fsa.getFirstLinkIndex()) {
                    n1toffset = ivmanip.integerValueMergeInternal(i, n0toffset, n1toffset);
                    fsa.setNodeCell(obase0,i, n1toffset);
                } else {
                    int transref = mergeLoopRecursion(n0toffset, n1toffset, net0, net1, loop_refs, cur_list);
                    fsa.setNodeCell(obase0, i, transref);
                }
            }
        }
        
        // A loop node is recorded under its reserved base. The loop is minimized only where its
        // collection was started, which is the same condition as above.
        if (fsa.getReferences().selfReferencedM1(net0) && fsa.getReferences().selfReferencedM1(net1)) {
            cur_list.add(new_result);
            loop_refs.put(new Integer(new_result.l), cur_list);
            if (!fsa.getReferences().sameSelfReferenceM1(net0, onet0) ||
                    !fsa.getReferences().sameSelfReferenceM1(net1, onet1)) 
            {
                obase0 = minimizer.minimizeLoop(obase0, loop_refs);
            }
        } else {
            // A node outside any loop is attached at once. The memo is updated so later hits get
            // the attached base.
            obase0 = fsa.attachNonloopingNode(obase0);
            new_result.l = obase0;
        }
        
        return obase0;
    }

}
