package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * The transitions of a node, one character each, kept in the first {@link #size} entries of
 * {@link #inChar} (sorted) and {@link #outNode}. Subclasses give the lookup and the changes.
 */
public abstract class TransitionList implements WritableNode, Cloneable {

    char[] inChar;
    Node[] outNode;
    int size;

    protected TransitionList(int capacity) {
        inChar = new char[Math.max(capacity, 1)];
        outNode = new Node[Math.max(capacity, 1)];
    }

    /** Opens a free entry at loc, moving the following ones up. */
    final void addOne(int loc) {
        if (size == inChar.length) {
            char[] c = new char[size * 2];
            Node[] n = new Node[size * 2];
            System.arraycopy(inChar, 0, c, 0, size);
            System.arraycopy(outNode, 0, n, 0, size);
            inChar = c;
            outNode = n;
        }
        System.arraycopy(inChar, loc, inChar, loc + 1, size - loc);
        System.arraycopy(outNode, loc, outNode, loc + 1, size - loc);
        size++;
    }

    /** Removes the entry at loc, moving the following ones down. */
    final void removeOne(int loc) {
        System.arraycopy(inChar, loc + 1, inChar, loc, size - loc - 1);
        System.arraycopy(outNode, loc + 1, outNode, loc, size - loc - 1);
        size--;
        outNode[size] = null;
    }

    public int num_trans() {
        return size;
    }

    public int num_chars() {
        return 1;
    }

    public Node get_trans(int index) {
        return outNode[index];
    }

    public char get_char(int index) {
        return inChar[index];
    }

    public String get_chars(int index) {
        return String.valueOf(inChar[index]);
    }

    public void set_trans(int i, Node n) {
        outNode[i] = n;
    }

    public Node nextRestricted(CharacterIterator iter, int len) {
        return (len > 0) ? next(iter) : null;
    }

    public int add(CharacterIterator iter, int maxChars, int currentNode, Node next) throws DLTException {
        int loc = addChar(iter.current(), 0, next);
        iter.next();
        return loc;
    }

    public Node dupRemoveChar(char c) throws DLTException {
        TransitionList dup;
        try {
            dup = (TransitionList) clone();
        } catch (CloneNotSupportedException e) {
            throw new DLTException(e);
        }
        dup.inChar = inChar.clone();
        dup.outNode = outNode.clone();
        dup.removeChar(c, 0);
        return dup;
    }

    public void copy(Node source) {
        if (!(source instanceof TransitionList)) {
            throw new IllegalArgumentException(Messages.getString("node.source"));
        }
        TransitionList s = (TransitionList) source;
        inChar = s.inChar.clone();
        outNode = s.outNode.clone();
        size = s.size;
    }

    public void deallocate() {
    }

    /** The node is the dictionary's own state, so walkers that dispose it after use keep it. */
    public void dispose() {
    }
}
