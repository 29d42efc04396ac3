/*
 * An activation function that passes a decayed share of the current value to each neighbour,
 * scaled by that neighbour's importance. The current value and node come from the head of the
 * path, neighbours already on the path are skipped, and importance is read from the dictionary
 * given to setStock. That dictionary must be set before calc runs.
 */
package com.ibm.dltj.ls.activation.impl;

import com.ibm.dltj.ls.CopyrightAnnotation;
import com.ibm.dltj.ls.activation.ActFunction;
import com.ibm.dltj.ls.activation.NodeValuePair;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@CopyrightAnnotation(CopyrightAnnotation.IBM_COPYRIGHT)
public class ActFunction_ExpSimple implements ActFunction {
    /**
     * The decay factor, which the factory can set through the decay attribute.
     */
    private double d = 0.5;
    /**
     * The cut-off for the decayed value, which the factory can set through the threshold
     * attribute.
     */
    private double thr = 0.1;
    private SemanticDictionary<GraphNode> stock;
    
    public List<NodeValuePair<GraphNode>> calc(
        LinkedList<NodeValuePair<GraphNode>> path,
        NodeReferenceIterator<GraphNode> itr) {
        NodeValuePair<GraphNode> pair = path.peek();
        // Spreading stops once the decayed value falls below the threshold. For example, with a
        // head of 0.15 and d of 0.5, the decayed value is 0.075, which is below 0.1, so the list
        // is empty.
        if (pair == null || pair.getValue() * d < thr)
            return Collections.emptyList();
        double val = pair.getValue() * d;
        List<NodeValuePair<GraphNode>> result = new ArrayList<NodeValuePair<GraphNode>>();
        while (itr.hasNext()) { 
            NodeReference<GraphNode> node = itr.next();
            // Skipping nodes already on the path keeps the spread from looping back along it. For
            // example, a head of 0.8 gives a decayed value of 0.4, and a neighbour with importance
            // 2 then receives 0.8.
            if (!ActSpreadImpl.pathContains(path, node))
                result.add(new NodeValuePair<GraphNode>(node, 
                    val * stock.getNode(node).getImportance()));
        }
        return result;
    }
    
    public void setDecay(String d) {
        // Text that cannot be parsed throws NumberFormatException. The factory catches it and only
        // logs a warning.
        this.d = Double.valueOf(d);
    }

    public void setThreshold(String thr) {
        this.thr = Double.valueOf(thr);
    }

    public void setStock(SemanticDictionary<GraphNode> stock) {
        this.stock = stock;
    }
}
