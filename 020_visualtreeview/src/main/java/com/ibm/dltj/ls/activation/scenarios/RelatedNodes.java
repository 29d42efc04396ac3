/*
 * Immutable result record of RelatedNodeFinder.findRelatedSingle: node1 is the node the activation
 * started from, node2 one node it reached, and value the activation node2 received, which the
 * finder also sorts and filters by.
 */
package com.ibm.dltj.ls.activation.scenarios;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;

/**
 * A node related to a start node (node1) through activation spreading, with its relevance.
 */
public class RelatedNodes {
    private final NodeReference<GraphNode> node1;
    private final NodeReference<GraphNode> node2;
    private final double value;

    public RelatedNodes(NodeReference<GraphNode> node1, NodeReference<GraphNode> node2, double value) {
        this.node1 = node1;
        this.node2 = node2;
        this.value = value;
    }

    public NodeReference<GraphNode> getNode1() {
        return node1;
    }

    public NodeReference<GraphNode> getNode2() {
        return node2;
    }

    public double getValue() {
        return value;
    }
}
