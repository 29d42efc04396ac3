/*
 * Checks how ActSpreadImpl spreads activation over the "net" graph of a small dictionary that the
 * constructor fills with four nodes a to d. Each test adds its own edges and calls spread, which
 * puts 1.0 on the start node and runs an ActFunction_ExpSimple built from the decay and threshold
 * strings. The values checked show that activation is multiplied by the decay at each hop, summed
 * over every path that reaches a node, and cut off below the threshold or where a path comes back
 * to a node it has already passed.
 */
package com.ibm.dltj.ls.activation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.ls.activation.ActProfile;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.SemanticDigraphViewSet;
import com.ibm.dltj.ls.resource.SemanticGraphView;
import com.ibm.dltj.ls.resource.impl.DLTGraphNode;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionary;

import java.net.URL;

import org.junit.jupiter.api.Test;

class ActSpreadImplTest {
    /**
     * JUnit makes a new instance of this class for each test method, so each test starts from its
     * own dictionary and an empty "net" view, and edges added by one test never reach another.
     */
    private final SemanticDictionary<GraphNode> dict = DLTSemanticDictionary.newInstance((URL) null);
    private final SemanticGraphView<GraphNode> net;
    private final NodeReference<GraphNode> a, b, c, d;

    ActSpreadImplTest() {
        dict.createsStock("stock.bag");
        // Edges of this graph view are followed both ways: in the triangle test a reaches c over
        // the edge c to a, which gives the path a-c-b.
        net = (SemanticGraphView<GraphNode>) dict.createView("net", "semantic.graph");
        a = node("a");
        b = node("b");
        c = node("c");
        d = node("d");
    }

    /**
     * Gives a node of importance 1 with the given id and returns the reference that addEdge and
     * the activation profile both take.
     */
    private NodeReference<GraphNode> node(String id) {
        DLTGraphNode n = new DLTGraphNode();
        n.setId(id);
        n.setImportance(1);
        return dict.addNode(n);
    }

    private ActProfile spread(String decay, String threshold, NodeReference<GraphNode> start) {
        return spread(net, decay, threshold, start);
    }

    /**
     * The view to spread over is a parameter, so a view set can be passed in place of the graph;
     * the function reads the same dictionary through setStock.
     */
    private ActProfile spread(SemanticDigraphView<GraphNode> over, String decay, String threshold, NodeReference<GraphNode> start) {
        ActFunction_ExpSimple func = new ActFunction_ExpSimple();
        func.setDecay(decay);
        func.setThreshold(threshold);
        func.setStock(dict);
        ActProfile init = new ActProfileImpl();
        init.setValue(start, 1.0);
        return new ActSpreadImpl(over, func).run(init);
    }

    @Test
    void activationDecaysAlongAChainAndStopsBelowTheThreshold() {
        net.addEdge(a, b);
        net.addEdge(b, c);
        net.addEdge(c, d);
        // Traced: a 1.0, b 1.0 × 0.5 = 0.5, c 0.5 × 0.5 = 0.25, and each value is at least the 0.2
        // threshold, so it spreads one hop further.
        ActProfile result = spread("0.5", "0.2", a);
        assertEquals(1.0, result.getValue(a));
        assertEquals(0.5, result.getValue(b));
        assertEquals(0.25, result.getValue(c));
        // 0.25 * 0.5 = 0.125 is below 0.2, so nothing reaches d
        assertEquals(0.0, result.getValue(d));
    }

    @Test
    void everyPathIsSummedAndCyclesEndWhereThePathReturns() {
        net.addEdge(a, b);
        net.addEdge(b, c);
        net.addEdge(c, a);
        // no decay: only the path check ends the spreading round the triangle
        ActProfile result = spread("1", "0", a);
        assertEquals(1.0, result.getValue(a));
        // a-b and a-c-b, likewise for c
        assertEquals(2.0, result.getValue(b));
        assertEquals(2.0, result.getValue(c));
    }

    /**
     * The view set 019 builds holds each digraph with its reverse (and the graphs): a digraph
     * neighbour is reached through both, yet counts once, as a graph neighbour does.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aDigraphWithItsReverseInAViewSetCountsEachNeighbourOnce() {
        SemanticDigraphView<GraphNode> partOf = (SemanticDigraphView<GraphNode>) dict.createView("part-of", "semantic.digraph");
        // The reverse of part-of is registered under its own name, so the view set below can list
        // it beside part-of.
        dict.addView((NodeView<GraphNode>) partOf.reverse("has-part"));
        SemanticDigraphViewSet<GraphNode> set = (SemanticDigraphViewSet<GraphNode>) dict.createView("set", "semantic.set");
        set.addView(new String[] { "part-of", "has-part", "net" });
        partOf.addEdge(a, b);
        net.addEdge(a, c);
        // With decay 0.5, b found through both part-of and has-part still ends at one 0.5, the
        // same as c found once through the graph.
        ActProfile result = spread(set, "0.5", "0.2", a);
        assertEquals(0.5, result.getValue(b));
        assertEquals(0.5, result.getValue(c));
    }
}
