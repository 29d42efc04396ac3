/*
 * A hash-map-backed activation profile. Nodes missing from the map read as 0.0, and addValue
 * accumulates into the stored value. The iterator yields a new pair for each entry, and its remove
 * deletes the entry from the map. getMaxima and getLocal both compare a node with its neighbours
 * in a given graph view using a relative tolerance of 1e-6, so values that differ only by rounding
 * count as equal.
 */
package com.ibm.dltj.ls.activation.impl;

import com.ibm.dltj.ls.CopyrightAnnotation;
import com.ibm.dltj.ls.activation.ActProfile;
import com.ibm.dltj.ls.activation.NodeValuePair;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDigraphView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@CopyrightAnnotation(CopyrightAnnotation.IBM_COPYRIGHT)
public class ActProfileImpl implements ActProfile {
    /**
     * Keys are matched using NodeReference equality, so equal references share a single entry.
     */
    private final Map<NodeReference<GraphNode>, Double> map = new HashMap<NodeReference<GraphNode>, Double>();

    public double getValue(NodeReference<GraphNode> node) {
        Double val = map.get(node);
        
        // Because missing nodes read as 0.0, a caller cannot tell an absent node from one stored
        // at zero.
        return val != null ? val : 0.0;
    }

    public void addValue(NodeReference<GraphNode> node, double value) {
        Double curValue = map.get(node);
        
        if (curValue == null)
            map.put(node, value);
        else
            map.put(node, curValue + value);
    }

    public void addProfile(ActProfile profile) {
        // Merging goes through addValue, so values for the same node are summed rather than
        // replaced.
        for (NodeValuePair<GraphNode> pair : profile)
            addValue(pair.getNode(), pair.getValue());
    }

    public void setValue(NodeReference<GraphNode> node, double value) {
        map.put(node, value);
    }

    public Iterator<NodeValuePair<GraphNode>> iterator() {
        return new Iterator<NodeValuePair<GraphNode>>() {
            final Iterator<Map.Entry<NodeReference<GraphNode>, Double>> it;
            
            {
                it = map.entrySet().iterator();                
            }
            
            public boolean hasNext() {
                return it.hasNext();
            }

            public NodeValuePair<GraphNode> next() {
                Map.Entry<NodeReference<GraphNode>, Double> next = it.next();
                // The pair is a fresh copy, so changing its value does not change the map.
                return new NodeValuePair<GraphNode>(next.getKey(), next.getValue());
            }

            public void remove() {
                it.remove();
            }
        };
    }
    
    public ArrayList<NodeValuePair<GraphNode>> getMaxima(SemanticDigraphView<GraphNode> view) {
        ArrayList<NodeValuePair<GraphNode>> result = new ArrayList<NodeValuePair<GraphNode>>();
        
        for (Map.Entry<NodeReference<GraphNode>, Double> entry : map.entrySet()) {
            // Nodes with a value of zero or less are never reported as maxima.
            if (entry.getValue() <= 0)
                continue;
            
            // a node is a maximum if no neighbour is noticeably higher
            boolean ok = true;
            for (NodeReferenceIterator<GraphNode> it = view.iterator(entry.getKey());
                it.hasNext();) {
                NodeReference<GraphNode> next = it.next();
                Double nextValue = map.get(next);
                
                // A neighbour disqualifies the node only if its value exceeds the node's value by
                // more than one part in a million. Neighbours missing from the map are ignored,
                // and two adjacent equal peaks are both kept.
                if (nextValue != null && nextValue > entry.getValue() * 1.000001) {
                    ok = false;
                    break;
                }
            }
            
            if (ok)
                result.add(new NodeValuePair<GraphNode>(entry.getKey(), entry.getValue()));
        }
        
        // The sort is descending because of the reversed compareTo in NodeValuePair.
        Collections.sort(result);
        
        return result;
    }

    public ArrayList<NodeReference<GraphNode>> getLocal(
        SemanticDigraphView<GraphNode> view, NodeReference<GraphNode> node) {
        ArrayList<NodeReference<GraphNode>> result = new ArrayList<NodeReference<GraphNode>>();
        
        getLocalRecurse(view, node, result);
        
        return result;
    }
    
    /**
     * Each call adds a node and then descends depth-first, so the recursion depth can grow with
     * the size of the region.
     */
    private void getLocalRecurse(
        SemanticDigraphView<GraphNode> view, NodeReference<GraphNode> node, 
        ArrayList<NodeReference<GraphNode>> locality) {
        // The node is added before its neighbours are explored, so the contains check stops a node
        // from being visited twice. That check is a linear scan of the list.
        locality.add(node);
        
        // A start node absent from the map reads as 0, so the walk then only enters neighbours
        // with negative values.
        double nodeValue = getValue(node);
        
        for (NodeReferenceIterator<GraphNode> it = view.iterator(node);
            it.hasNext();) {
            NodeReference<GraphNode> next = it.next();
            Double nextValue = map.get(next);
            
            // The walk steps only to neighbours that are stored in the map and are not higher,
            // within the tolerance. For example, from 0.9 it moves to a neighbour at 0.5, but from
            // that 0.5 node it does not move to a neighbour at 0.7.
            if (nextValue != null && nextValue < nodeValue * 1.000001 
                && !locality.contains(next))
                getLocalRecurse(view, next, locality);
        }

    }
    
}
