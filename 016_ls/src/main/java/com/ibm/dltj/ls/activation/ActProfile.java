/*
 * A table of activation values keyed by node reference, which can also be walked as node/value
 * pairs. Values can be set, added to one node at a time, or merged in from another profile. The
 * table can also be queried for peaks and for the region around a node, both measured against a
 * graph view.
 */
package com.ibm.dltj.ls.activation;

import com.ibm.dltj.ls.CopyrightAnnotation;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.SemanticDigraphView;

import java.util.ArrayList;
import java.util.Iterator;

@CopyrightAnnotation(CopyrightAnnotation.IBM_COPYRIGHT)
public interface ActProfile extends Iterable<NodeValuePair<GraphNode>> {
    public double getValue(NodeReference<GraphNode> node);

    public void setValue(NodeReference<GraphNode> node, double value);

    public void addValue(NodeReference<GraphNode> node, double value);

    public void addProfile(ActProfile profile);

    public Iterator<NodeValuePair<GraphNode>> iterator();

    /**
     * In the implementation shown, this returns nodes with a positive value that no neighbour in
     * the view clearly exceeds, sorted from highest to lowest value.
     */
    public ArrayList<NodeValuePair<GraphNode>> getMaxima(
        SemanticDigraphView<GraphNode> view);

    /**
     * In the implementation shown, this collects the region reached from the start node by
     * stepping only to neighbours whose value is not higher.
     */
    public ArrayList<NodeReference<GraphNode>> getLocal(
        SemanticDigraphView<GraphNode> view, 
        NodeReference<GraphNode> node);
}
