/*
 * A mutable pairing of a node reference with a double value, used to pass activation values
 * between functions and profiles. Its ordering puts the higher value first, so sorting a list of
 * pairs gives a descending list.
 */
package com.ibm.dltj.ls.activation;

import com.ibm.dltj.ls.CopyrightAnnotation;
import com.ibm.dltj.ls.resource.NodeReference;

@CopyrightAnnotation(CopyrightAnnotation.IBM_COPYRIGHT)
public class NodeValuePair<T> implements Comparable<NodeValuePair<T>> {
    private NodeReference<T> node;
    private double value;

    public NodeValuePair(NodeReference<T> node, double value) {
        this.node = node;
        this.value = value;
    }

    public NodeReference<T> getNode() {
        return node;
    }

    public void setNode(NodeReference<T> node) {
        this.node = node;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * The order is reversed on purpose. For this pair at 3.0 and o at 1.0, o is not larger, so the
     * result is -1 and 3.0 sorts first. Two pairs with the same value compare as 0 whatever their
     * nodes are.
     */
    public int compareTo(NodeValuePair<T> o) {
        if (o.getValue() == value)
            return 0;
        if (o.getValue() > value)
            return 1;
        return -1;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("(").append(node.toString()).append(
            ",").append(value).append(")").toString();
    }

}
