package com.ibm.dltj.fst;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;

import java.text.CharacterIterator;

/**
 * A node without transitions or gloss. All operations do nothing and return
 * empty values.
 */
public abstract class NodeEmpty implements WritableNode {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2013.\n\n";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#next(char)
     */
    public Node next(char C) {
        // Every lookup yields null, so a traversal reaching this node ends here.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#next(java.text.CharacterIterator)
     */
    public Node next(CharacterIterator iter) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#previous(java.text.CharacterIterator)
     */
    public Node previous(CharacterIterator iter) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#get_char(int)
     */
    public char get_char(int index) {
        return (0);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#get_chars(int)
     */
    public String get_chars(int index) {
        return ("");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#num_trans()
     */
    public int num_trans() {
        return (0);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#num_chars()
     */
    public int num_chars() {
        return (1);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#get_trans(int)
     */
    public Node get_trans(int i) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.WritableNode#set_trans(int,
     * com.ibm.dltj.fst.Node)
     */
    public void set_trans(int i, Node n) {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.WritableNode#process_glosses(com.ibm.dltj.GlossProcessor)
     */
    public void process_glosses(GlossProcessor proc) {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.WritableNode#addChar(char, int,
     * com.ibm.dltj.fst.Node)
     */
    public int addChar(char c, int op, Node node) {
        // Reports index 0 but stores nothing; next(char) still returns null afterwards.
        return (0);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.WritableNode#removeChar(char, int)
     */
    public int removeChar(char c, int op) {
        // Returns 0 whether or not c was ever present.
        return (0);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.WritableNode#dupRemoveChar(char)
     */
    public Node dupRemoveChar(char c) {
        return (null);
    }

    /**
     * Leaves this node unchanged whatever source is.
     */
    public void copy(Node source) {
        return;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.WritableNode#add(java.text.CharacterIterator,
     * int, int, com.ibm.dltj.fst.Node)
     */
    public int add(CharacterIterator iter,
                   int maxChars,
                   int currentNode,
                   Node next) {
        // Consumes nothing from iter and returns 0.
        return (0);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#getGloss()
     */
    public GlossCollection getGloss() {
        return (null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.WritableNode#setGloss(java.lang.Object)
     */
    public void setGloss(Object newOne) {
        // The value is dropped, so getGloss keeps returning null.
        return;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#isFinal()
     */
    public boolean isFinal() {
        return (false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#nextRestricted(java.text.CharacterIterator,
     * int)
     */
    public Node nextRestricted(CharacterIterator iter, int numChars) {
        return (null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.WritableNode#getType()
     */
    public int getType() {
        return (9);
    }

    /*
     * Dispose nodes. This can give back node bodies to an allocator, reset
     * pointers, or whatever else is needed to clean up the memory associate
     * with this node.
     */
    public void dispose() {
       // Do nothing.
    }

    public void deallocate() {
       // Do nothing.
       return;
    }
}
