/*
 * The contract for one step of activation spreading. calc takes the path walked so far, whose head
 * holds the current node and its value, and an iterator over that node's neighbours, and returns
 * values for neighbours. setStock supplies the dictionary that the implementations shown here use
 * to read node importance.
 */
package com.ibm.dltj.ls.activation;

import com.ibm.dltj.ls.CopyrightAnnotation;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDictionary;

import java.util.LinkedList;
import java.util.List;

@CopyrightAnnotation(CopyrightAnnotation.IBM_COPYRIGHT)
public interface ActFunction {
    public List<NodeValuePair<GraphNode>> calc(
        LinkedList<NodeValuePair<GraphNode>> path,
        NodeReferenceIterator<GraphNode> itr);
    
    public void setStock(SemanticDictionary<GraphNode> stock);
}
