package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

import com.ibm.dltj.util.IntArray;

import java.util.Arrays;

/**
 * Shows a {@link Merger.MergerNode} as a {@link BuildNode}, so that the build engine can
 * integrate it. Payloads (indices below the first link index) are turned into the net's
 * internal values by the payload manipulator of their index.
 */
class MergerNodeAdapter extends BuildNodeBase {

    final Merger.MergerNode node;
    final NetGeneric net;
    private int[] links;
    private BuildNode[] children;

    MergerNodeAdapter(Merger.MergerNode node, NetGeneric net) {
        this.node = node;
        this.net = net;
    }

    @Override
    public void startEnumeration() throws DLTException {
        depth = -1;
        links();
    }

    /**
     * The sorted indices of the node and their children, read once. They are kept after
     * endEnumeration, since a staged net resumes the enumeration of a node from a mark (see
     * resumeEnumeration).
     */
    private int[] links() throws DLTException {
        if (links == null) {
            links = new int[0];
            children = new BuildNode[0];
            if (node.startCopy()) {
                // gatherLinks may leave out the payload indices, which are looked up one by one.
                IntArray all = new IntArray();
                int first_link = net.getFirstLinkIndex();
                for (int i = 1; i < first_link; i++)
                    if (node.transitionPresent(i))
                        all.add(i);
                for (int link : node.gatherLinks())
                    if (link >= first_link && node.transitionPresent(link))
                        all.add(link);
                links = all.toArray();
                Arrays.sort(links);
                // The children are taken while the copy is open: some nodes hold them only
                // between startCopy and finalizeCopy.
                children = new BuildNode[links.length];
                for (int k = 0; k < links.length; k++) {
                    int index = links[k];
                    if (index < first_link)
                        children[k] = makeAssignedNode(net.getPayloadManipulator(index).merge(-1, node.transitionValue(index)));
                    else
                        children[k] = new MergerNodeAdapter(node.getTransition(index), net);
                }
                node.finalizeCopy();
            }
        }
        return links;
    }

    @Override
    public boolean nextTransition() {
        return ++depth < links.length;
    }

    @Override
    public int getIndex() {
        return links[depth];
    }

    @Override
    public BuildNode getChild() throws DLTException {
        return children[depth];
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MergerNodeAdapter && node.equals(((MergerNodeAdapter) o).node);
    }
}
