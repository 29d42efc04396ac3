package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/** A class to use for various merging and modification operations upon net 
 *  structures.  
 */
public class Merger implements NetGeneric.ChangeEncapsulator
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
    
    
    /** The structure to be edited. */
    final NetGenericImpl fsa;

    /** Make a new instance for merging the structure that starts at root_to_add into the
     *  passed net, all of which is assumed to be in memory.
     */
    Merger(NetGenericImpl nfsa, MergerNode root_to_add) {
        fsa = nfsa;
        rfsa = root_to_add;
    }

    void reset(MergerNode node) {
        rfsa = node;
    }

    /** Merge the structure into the branch that starts at input_root; returns the new branch.
     *  The structure is read through a build node, so loops in it are minimised as they are
     *  integrated.
     */
    public int Apply(int input_root) throws DLTException {
        // With no node to add, the input root is returned unchanged.
        if (rfsa == null) return input_root;
        return new BuildNodeMerger(fsa, new MergerNodeAdapter(rfsa, fsa)).Apply(input_root);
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
        MergerNode getTransition(int index) throws DLTException;
        
        /** Indication that the node has been fully read. */
        void finalizeCopy();
        
        /** Correctly implemented, for use in map-based operations. */
        int hashCode();
        /** Correctly implemented, for use in map-based operations. */
        boolean equals(Object o);
    }
}
