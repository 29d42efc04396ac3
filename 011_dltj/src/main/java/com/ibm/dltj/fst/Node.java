package com.ibm.dltj.fst;

import java.text.CharacterIterator;

/**
 * Facade on a node of the generic network.
 * Traverses the network in a straightforward way.
 *
 * Nodes are only valid for forward traversals.
 * Call Node.dispose to finish.
 * 
 */
public interface Node {
    /**
     * As an interface constant it is inherited by every implementing class.
     */
    public static final String COPYRIGHT = 
    "\n\n(C) Copyright Contoso Ltd. 2003, 2008.\n\n";

    /** Traverses the network on a single character.
     * @param c character to add to the coming results
     * @return the resulting node
     */
    public Node next(char c);


    /** Traverses the network on the characters of the iterator.
     * @param it characters to traverse on
     * @return the resulting node
     */
    public Node next(CharacterIterator it);


    /** @return number of transitions for the node
     */
    public int num_trans();


    /** @return number of transition groups (used for feed forward).
     */
    public int num_chars();


    /** @param n index of transition group to get node for
     * @return the node at the end of the group
     */
    public Node get_trans(int n);


    /** Get the char associated with a particular transition
     * @param n index of transition group to get character
     * @return the character of the indexed link
     */
    public char get_char(int n);


    /** Get the characters associated with a particular transition.
     *
     * @param n index of transition group to get gloss
     * @return string of the character transition
     */
    public String get_chars(int n);


    /** @return true if the node terminates a word
     */
    public boolean isFinal();


    /** Get the arc associated with this state.
     * 
     * @return the arc
     */
    public java.lang.Object getGloss();
    

    /** Traverses the network like next, but with a limit
     * @param it characters to traverse on
     * @param n number of characters
     * @return the resulting node
     */
    Node nextRestricted(CharacterIterator it, int n);
    

    /**
     * Releases this node.
     */
    public void dispose();
}
