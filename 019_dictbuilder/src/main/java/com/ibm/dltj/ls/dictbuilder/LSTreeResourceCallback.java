/*
 * Declares the callbacks a tree-resource parser drives. It adds root and child nodes by id and
 * weight, getting back references that serve as parents of later nodes, and attaches names to
 * nodes.
 */
package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;

public interface LSTreeResourceCallback
{
    final static String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";

    public NodeReference<GraphNode> addRoot(String id, double weight) throws InstantiationException, IllegalAccessException;
    public NodeReference<GraphNode> addNode(NodeReference<GraphNode> parent, String id, double weight) throws InstantiationException, IllegalAccessException;
    public void addName(NodeReference<GraphNode> node, String name);
}
