package com.ibm.dltj.ls.activation.impl;

import com.ibm.dltj.ls.CopyrightAnnotation;
import com.ibm.dltj.ls.activation.ActFunction;
import com.ibm.dltj.ls.activation.ActProfile;
import com.ibm.dltj.ls.activation.ActSpread;
import com.ibm.dltj.ls.activation.NodeValuePair;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.impl.DLTNodeReferenceIterator;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Spreads activation depth first along the paths of the net: from each start node the activation
 * function gives the values passed on to the neighbours of the path's head, and each of those is
 * spread further until the function passes nothing on. All values reached are summed per node.
 */
@CopyrightAnnotation(CopyrightAnnotation.IBM_COPYRIGHT)
public class ActSpreadImpl implements ActSpread {
    private final SemanticDigraphView<GraphNode> net;
    private final ActFunction func;

    public ActSpreadImpl(SemanticDigraphView<GraphNode> net, ActFunction func) {
        this.net = net;
        this.func = func;
    }

    public ActProfile run(ActProfile initProfile) {
        ActProfile result = new ActProfileImpl();
        result.addProfile(initProfile);

        for (NodeValuePair<GraphNode> start : initProfile) {
            LinkedList<NodeValuePair<GraphNode>> path = new LinkedList<NodeValuePair<GraphNode>>();
            path.push(start);
            spread(path, result);
        }
        return result;
    }

    /**
     * Spreads from the head of path (path.peek()), which is the node last reached.
     */
    private void spread(LinkedList<NodeValuePair<GraphNode>> path, ActProfile result) {
        for (NodeValuePair<GraphNode> next : func.calc(path, new EachOnce(net.iterator(path.peek().getNode())))) {
            result.addValue(next.getNode(), next.getValue());
            path.push(next);
            spread(path, result);
            path.pop();
        }
    }

    /**
     * Passes each neighbour on once, with the type of the view it first came from: a view set that
     * holds a digraph and its reverse reaches every neighbour of that digraph through both.
     */
    private static class EachOnce extends DLTNodeReferenceIterator<GraphNode> {
        private final NodeReferenceIterator<GraphNode> all;
        private final Set<NodeReference<GraphNode>> seen = new HashSet<NodeReference<GraphNode>>();
        private NodeReference<GraphNode> ahead;
        private String type, aheadType;
        private int typeIndex, aheadTypeIndex;

        EachOnce(NodeReferenceIterator<GraphNode> all) {
            this.all = all;
        }

        public boolean hasNext() {
            while (ahead == null && all.hasNext()) {
                NodeReference<GraphNode> node = all.next();
                if (seen.add(node)) {
                    ahead = node;
                    aheadType = all.type();
                    aheadTypeIndex = all.typeIndex();
                }
            }
            return ahead != null;
        }

        public NodeReference<GraphNode> next() {
            if (!hasNext())
                throw new NoSuchElementException();
            NodeReference<GraphNode> node = ahead;
            ahead = null;
            type = aheadType;
            typeIndex = aheadTypeIndex;
            return node;
        }

        public String type() {
            return type;
        }

        public int typeIndex() {
            return typeIndex;
        }
    }

    /**
     * Tells whether node is already on path; the activation functions pass nothing back to such a
     * node, which keeps spreading out of cycles.
     */
    public static boolean pathContains(LinkedList<NodeValuePair<GraphNode>> path,
        NodeReference<GraphNode> node) {
        for (NodeValuePair<GraphNode> pair : path)
            if (pair.getNode().equals(node))
                return true;
        return false;
    }
}
