/*
 * An activation function that shares the decayed current value among the neighbours not yet on the
 * path, in proportion to each neighbour's importance. The sum of those importances is dampened
 * logarithmically before it is used as the divisor. One pass collects the neighbours and the sum,
 * and a second pass builds the result. setStock must be called before calc.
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
public class ActFunction_ExpWeighted implements ActFunction {
    private double d = 0.5;
    private double thr = 0.1;
    private SemanticDictionary<GraphNode> stock;
    
    public List<NodeValuePair<GraphNode>> calc(
        LinkedList<NodeValuePair<GraphNode>> path,
        NodeReferenceIterator<GraphNode> itr) {
        NodeValuePair<GraphNode> pair = path.peek();
        // The threshold is applied to the decayed value, as in the simple variant.
        if (pair == null || pair.getValue() * d < thr)
            return Collections.emptyList();
        
        double sumImp = 0f;
        
        List<NodeReference<GraphNode>> list = new ArrayList<NodeReference<GraphNode>>();
        
        while (itr.hasNext()) { 
            NodeReference<GraphNode> node = itr.next();
            if (!ActSpreadImpl.pathContains(path, node)) {
                list.add(node);
                sumImp += stock.getNode(node).getImportance();                
            }
        }
        
        // No eligible neighbour, or a total importance of zero or less, gives an empty result.
        if (sumImp <= 0)
            return Collections.emptyList();
        
        if (sumImp < 1)
            sumImp = 1.0;
        
        // The logarithm grows slowly, so a share can exceed the head value. For example,
        // importances of 3, 4 and 3 sum to 10, giving a divisor of 2. With a head of 0.8 and d of
        // 0.5, the node with importance 4 receives 0.4 * 4 / 2 = 0.8.
        sumImp = 1.0 + Math.log10(sumImp);
        double val = pair.getValue() * d;
        
        List<NodeValuePair<GraphNode>> result = new ArrayList<NodeValuePair<GraphNode>>();
        
        for (NodeReference<GraphNode> node : list) {
            result.add(new NodeValuePair<GraphNode>(node, 
                val * stock.getNode(node).getImportance() / sumImp));
        }
        
        return result;
    }
    
    public void setDecay(String d) {
        this.d = Double.valueOf(d);
    }

    public void setThreshold(String thr) {
        this.thr = Double.valueOf(thr);
    }

    public void setStock(SemanticDictionary<GraphNode> stock) {
        this.stock = stock;
    }

}
