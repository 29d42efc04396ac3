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

    MergerNodeAdapter(Merger.MergerNode node, NetGeneric net) {
        this.node = node;
        this.net = net;
    }

    @Override
    public void startEnumeration() throws DLTException {
        depth = -1;
        links = new int[0];
        if (node.startCopy()) {
            // gatherLinks may leave out the payload indices, which are looked up one by one.
            IntArray all = new IntArray();
            int first_link = net.getFirstLinkIndex();
            for (int i = 1; i < first_link; i++)
                if (node.transitionPresent(i))
                    all.add(i);
            for (int link : node.gatherLinks())
                if (link >= first_link)
                    all.add(link);
            links = all.toArray();
            Arrays.sort(links);
        }
    }

    @Override
    public void endEnumeration() {
        depth = Integer.MIN_VALUE;
        links = null;
        node.finalizeCopy();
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
        int index = links[depth];
        if (index < net.getFirstLinkIndex())
            return makeAssignedNode(net.getPayloadManipulator(index).merge(-1, node.transitionValue(index)));
        return new MergerNodeAdapter(node.getTransition(index), net);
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
