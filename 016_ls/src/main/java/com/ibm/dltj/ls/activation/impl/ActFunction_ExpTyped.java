/*
 * An activation function that splits the current value among the neighbours, weighting each share
 * by the type of the link and by the neighbour's importance. A first pass collects the neighbours
 * not on the path together with their link types, and sums their importance. A second pass divides
 * each share by a dampened form of that sum. The setTypes parser fills the per-type multipliers,
 * and types without one fall back to the decay factor.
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

@CopyrightAnnotation(CopyrightAnnotation.IBM_COPYRIGHT)
public class ActFunction_ExpTyped implements ActFunction {
    private static final Logger log = Logger.getLogger(ActFunction_ExpTyped.class.getName());
    
    private double d = 0.5;
    private double thr = 0.1;
    /**
     * Maps a link type, as reported by the iterator, to the multiplier used in place of d.
     */
    private Map<String, Double> types = new HashMap<String, Double>();
    private SemanticDictionary<GraphNode> stock;
    
    public List<NodeValuePair<GraphNode>> calc(
        LinkedList<NodeValuePair<GraphNode>> path,
        NodeReferenceIterator<GraphNode> itr) {
        NodeValuePair<GraphNode> pair = path.peek();
        // Unlike the other functions, this one tests the head value itself against the threshold,
        // not the decayed value.
        if (pair == null || pair.getValue() < thr)
            return Collections.emptyList();
        
        double sumImp = 0f;
        
        // These two lists run in parallel, so index i in both refers to the same neighbour.
        ArrayList<NodeReference<GraphNode>> list = new ArrayList<NodeReference<GraphNode>>();
        ArrayList<String> typesList = new ArrayList<String>();
        
        while (itr.hasNext()) { 
            NodeReference<GraphNode> node = itr.next();
            if (!ActSpreadImpl.pathContains(path, node)) {
                list.add(node);
                // The type is read straight after next, so it belongs to the neighbour that was
                // just returned.
                typesList.add(itr.type());
                sumImp += stock.getNode(node).getImportance();                
            }
        }
        
        // This covers the case of no neighbour left after filtering, or neighbours whose
        // importance sums to zero or less.
        if (sumImp <= 0)
            return Collections.emptyList();
        
        // Raising small sums to 1 keeps the divisor at 1 or more. A sum of 0.5 gives a divisor of
        // 1, and a sum of 100 gives 1 + 2 = 3.
        if (sumImp < 1)
            sumImp = 1.0;
        
        sumImp = 1.0 + Math.log10(sumImp);
        double val = pair.getValue();
        
        List<NodeValuePair<GraphNode>> result = new ArrayList<NodeValuePair<GraphNode>>();
        
        for (int i = 0; i < list.size(); i++) {
            double mult = d;
            
            // The multiplier is chosen per link type. For example, with a head of 0.8, a type
            // multiplier of 0.3, an importance of 2 and a divisor of 3, the result is 0.8 * 0.3 *
            // 2 / 3 = 0.16.
            if (types.containsKey(typesList.get(i)))
                mult = types.get(typesList.get(i));
            
            result.add(new NodeValuePair<GraphNode>(list.get(i), 
                val * mult * stock.getNode(list.get(i)).getImportance() / sumImp));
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
    
    public void setTypes(String types) {
        // The input is parsed as semicolon-separated name=value entries, such as "a=0.8; b=0.3".
        // Blank entries are skipped. An entry without exactly one equals sign or with an empty
        // name is logged and skipped, and so is one whose value does not parse. Entries add to the
        // map, so a repeated name keeps the last value.
        String[] expressions = types.split(";");
        for (String expr : expressions) {
            expr = expr.trim();
            if (expr.length() == 0)
                continue;
            String[] pair = expr.split("=");
            if (pair.length != 2 || pair[0].trim().length() == 0) {
                log.warning("Bad parameter expressions (must have assignment): " + expr);
                continue;
            }
            
            try {
                double value = Double.parseDouble(pair[1].trim());
                this.types.put(pair[0].trim(), value);
            } catch (NumberFormatException e) {
                log.warning("Bad parameter expressions (cannot parse value): " + expr);
            }
        }
    }
}
