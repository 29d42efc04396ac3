/*
 * Removes from branch left every path that branch right also has, in place. Apply handles equal or
 * empty branches at once; otherwise it gives a SubtractNode for the pair to the inherited build
 * engine, which starts an enumeration of the node, steps through its transitions and asks for a
 * child at each one. rroot is shared state set by the constructor or reset, so subtractBranches
 * sets it before calling Apply.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/**
 * Removes the paths of one branch of the net from another, in place: the counterpart of
 * {@link InPlaceIntersector} and {@link InPlaceMerger}.
 */
class InPlaceSubtractor extends BuildEngine
implements NetGeneric.ChangeEncapsulator
{
    int rroot;

    InPlaceSubtractor(NetGenericImpl net, int rroot) {
        super(net);
        this.rroot = rroot;
    }

    void reset(int rroot) { this.rroot = rroot; }

    /** The branch a_lbase without the paths of the branch rroot. */
    public int Apply(int a_lbase) throws DLTException {
        // A branch minus itself leaves nothing, so the result is -1, the same value getChild uses
        // for an empty child.
        if (a_lbase == rroot)
            return -1;
        if (a_lbase == -1 || rroot == -1)
            return a_lbase;
        return buildAndIntegrate(new SubtractNode(a_lbase, rroot));
    }

    public int subtractBranches(int left, int right) throws DLTException {
        reset(right);
        return Apply(left);
    }

    class SubtractNode extends BuildNodeBase {
        final int left;
        final int right;

        SubtractNode(int left, int right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public BuildNode getChild() throws DLTException {
            int i = depth;
            int a = net.takeTransition(left, i, -1);
            int b = net.takeTransition(right, i, -1);
            // Right has no transition here, so left's child is kept as it is.
            if (b == -1)
                return makeAssignedNode(a);
            if (a == b)
                return makeAssignedNode(-1);
            // Payloads are reduced by their manipulator; links are subtracted further down.
            if (i < net.getFirstLinkIndex())
                return makeAssignedNode(net.getPayloadManipulator(i).subtractInternal(a, b));
            // Two different nodes are subtracted one level further down, for example left 40 and
            // right 57 give SubtractNode(40, 57).
            return new SubtractNode(a, b);
        }

        @Override
        public int getIndex() {
            return depth;
        }

        @Override
        public boolean nextTransition() {
            int max = net.getMaxIndex();
            while (++depth < max) {
                // Only left's indices are visited, because a transition that only right has adds
                // nothing to the result. Index 0 is never visited, since depth starts at 0 and is
                // raised before the test.
                if (net.transitionPresent(left, depth))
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
            // Nodes for the same (left, right) pair have equal hashes and compare equal in equals.
            return 31 * right + left;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SubtractNode))
                return false;
            SubtractNode o = (SubtractNode) obj;
            return left == o.left && right == o.right;
        }
    }
}
