package com.ibm.dltj.ls.activation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.ls.activation.ActProfile;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticGraphView;
import com.ibm.dltj.ls.resource.impl.DLTGraphNode;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionary;

import java.net.URL;

import org.junit.jupiter.api.Test;

class ActSpreadImplTest {
    private final SemanticDictionary<GraphNode> dict = DLTSemanticDictionary.newInstance((URL) null);
    private final SemanticGraphView<GraphNode> net;
    private final NodeReference<GraphNode> a, b, c, d;

    ActSpreadImplTest() {
        dict.createsStock("stock.bag");
        net = (SemanticGraphView<GraphNode>) dict.createView("net", "semantic.graph");
        a = node("a");
        b = node("b");
        c = node("c");
        d = node("d");
    }

    private NodeReference<GraphNode> node(String id) {
        DLTGraphNode n = new DLTGraphNode();
        n.setId(id);
        n.setImportance(1);
        return dict.addNode(n);
    }

    private ActProfile spread(String decay, String threshold, NodeReference<GraphNode> start) {
        ActFunction_ExpSimple func = new ActFunction_ExpSimple();
        func.setDecay(decay);
        func.setThreshold(threshold);
        func.setStock(dict);
        ActProfile init = new ActProfileImpl();
        init.setValue(start, 1.0);
        return new ActSpreadImpl(net, func).run(init);
    }

    @Test
    void activationDecaysAlongAChainAndStopsBelowTheThreshold() {
        net.addEdge(a, b);
        net.addEdge(b, c);
        net.addEdge(c, d);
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
}
