/*
 * Receives calls from a resource parser while it reads the source. The builder then creates or
 * looks up nodes by id, gives them names, labels, types, properties and typed links, and declares
 * the digraph, graph and tree views.
 */
package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;

/**
 * At parse and build time the tagger dictionary uses this interface to build
 * each node and its links.
 *
 */
public interface LSResourceCallback {

    static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
    NodeReference<GraphNode> addNode(String id, double imp) throws InstantiationException, IllegalAccessException;
    NodeReference<GraphNode> getNode(String id);
    void setLabel(NodeReference<GraphNode> node, String label);
    void addName(NodeReference<GraphNode> node, String name);
    void setType(NodeReference<GraphNode> node, String type);
    void addProperty(NodeReference<GraphNode> node, String name, String value);
    /**
     * LSDictionaryBuilder looks up type among the views that addDigraph, addGraph and addTree
     * register, so a view must be declared before any link of its type.
     */
    void addLink(NodeReference<GraphNode> node, String type, String id);
    void addDigraph(String name, String reverse);
    void addGraph(String name);
    void addTree(String name, String reverse, String root);
}
