package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossProcessor;

import java.text.CharacterIterator;

/**
 * A node that a net can change while it is built.
 */
public interface WritableNode extends PolymorphicNode {

    /** Sets the output node of transition i. */
    void set_trans(int i, Node n) throws DLTException;

    /** Replaces the gloss of the node by the result of the processor. */
    void process_glosses(GlossProcessor proc) throws DLTException;

    /** Adds a transition on c to out; returns its index. */
    int addChar(char c, int base, Node out) throws DLTException;

    /** Adds a transition on the current character of iter to next; returns its index. */
    int add(CharacterIterator iter, int maxChars, int currentNode, Node next) throws DLTException;

    /** Removes the transition on c; returns its former index. */
    int removeChar(char c, int base) throws DLTException;

    /** A copy of this node without the transition on c. */
    Node dupRemoveChar(char c) throws DLTException;

    /** Makes this node a copy of source. */
    void copy(Node source) throws DLTException;

    /** Sets the gloss of a final node. */
    void setGloss(Object gloss) throws DLTException;

    /** Gives the node's storage back. */
    void deallocate();
}
