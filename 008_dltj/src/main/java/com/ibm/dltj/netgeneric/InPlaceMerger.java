package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;
import java.util.LinkedList;

/** A class to use for various merging and modification operations upon net 
 *  structures: merges a branch of the net into another, in place.
 */
class InPlaceMerger extends BuildEngine implements NetGeneric.ChangeEncapsulator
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

    InPlaceMerger(NetGenericImpl nfsa, int root_to_add) {
        super(nfsa);
        rroot = root_to_add;
    }

    void reset(int root_to_add) {
        rroot = root_to_add;
    }

    /** Merge the branch rroot into the branch that starts at a_lbase; returns the merged
     *  branch. */
    public int Apply(int a_lbase) throws DLTException {
        if (a_lbase == rroot || rroot == BASE_EMPTY)
            return a_lbase;
        if (a_lbase == BASE_EMPTY)
            return rroot;
        return buildAndIntegrate(new MergeNode(a_lbase, rroot));
    }

    public int mergeBranches(int left, int right) throws DLTException {
        reset(right);
        return Apply(left);
    }

    /** The union of the left and right branches. */
    class MergeNode extends BuildNodeBase {
        final int left;
        final int right;

        MergeNode(int left, int right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public BuildNode getChild() throws DLTException {
            int i = depth;
            int a = net.takeTransition(left, i, VALUE_NOT_PRESENT);
            int b = net.takeTransition(right, i, VALUE_NOT_PRESENT);
            if (a == VALUE_NOT_PRESENT || a == b)
                return makeAssignedNode(b);
            if (b == VALUE_NOT_PRESENT)
                return makeAssignedNode(a);
            if (i < net.getFirstLinkIndex())
                return makeAssignedNode(net.getPayloadManipulator(i).mergeInternal(a, b));
            return new MergeNode(a, b);
        }

        @Override
        public int getIndex() {
            return depth;
        }

        @Override
        public boolean nextTransition() {
            int max = net.getMaxIndex();
            while (++depth < max) {
                if (net.transitionPresent(left, depth) || net.transitionPresent(right, depth))
                    return true;
            }
            return false;
        }

        @Override
        public void startEnumeration() {
            depth = 0;
        }

        @Override
        public int hashCode() {
            return 31 * right + left;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof MergeNode))
                return false;
            MergeNode o = (MergeNode) obj;
            return left == o.left && right == o.right;
        }

        @Override
        public String toString() {
            return "<" + left + ',' + right + '>' + (assigned_node != BuildNode.NODE_UNASSIGNED ? "A" + assigned_node : "");
        }
    }
}
