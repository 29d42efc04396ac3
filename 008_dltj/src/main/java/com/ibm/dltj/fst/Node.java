package com.ibm.dltj.fst;

import com.ibm.dltj.GlossCollection;

import java.text.CharacterIterator;

/**
 * Provides access to the nodes of a state machine: their transitions, the
 * characters on those transitions and the glosses of final nodes.
 */
public interface Node {
    /**
     * Interface fields are implicitly public static final. next(CharacterIterator) differs by
     * node: NodeBSearch and NodeChain advance only on a match and otherwise leave the iterator
     * where it was, NodeFork returns its first output without moving it, and final nodes return
     * null.
     */
    static final String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2013.\n\n";

    /**
     * This method traverses and returns the transition out of the automaton
     * keyed under {@code c}. If there is no transition out of this node
     * with this character value, this method returns {@code null}.
     *
     * @param c The character value of the desired transition.
     *
     * @return The output {@link Node} of the transition.
     */
    public abstract Node next(char c);

    /**
     * This method traverses and returns the transition out of the automaton
     * keyed under the character pointed to by {@code iter}. This method may
     * advance iter by as many characters as necessary. If there is no
     * transition out of this node with this character sequence, this method
     * returns {@code null}.
     *
     * @param iter A {@link CharacterIterator} positioned to an index that
     * might represent a node in the automaton.
     *
     * @return The output {@link Node} of the transition.
     */
    public abstract Node next(CharacterIterator iter);

    /**
     * This method traverses a transition backwards, matching the characters
     * ending before the current index of {@code iter}.
     *
     * @param iter A {@link CharacterIterator} instance.
     *
     * @return If there is no such transition, {@code null}; otherwise the
     * {@link Node} reached.
     */
    public abstract Node previous(CharacterIterator iter);

    /**
     * This method returns the number of occupied transitions out of this node.
     *
     * @return The number of outgoing transitions.
     */
    public abstract int num_trans();

    /**
     * This method returns the number of characters on transitions out of this
     * node.
     *
     * @return The number of characters.
     */
    public abstract int num_chars();

    /**
     * This method traverses an edge exiting this node.
     *
     * @param index The index (sort order) of the transition.
     *
     * @return The output {@link Node} of the transition.
     */
    public abstract Node get_trans(int index);

    /**
     * This method returns the character stored on this edge.
     *
     * @param index The index (sort order) of the transition.
     *
     * @return c The character value on the transition.
     */
    public abstract char get_char(int index);

    /**
     * This method returns the characters stored on this edge as a
     * {@link String} instance, since a transition may carry more than one
     * character (c.f., {@link NodeChain}).
     *
     * @param index The index (sort order) of the transition.
     *
     * @return The character values on the transition.
     */
    public abstract String get_chars(int index);

    /**
     * Checks whether this path constitutes a valid string in the DLTJ data
     * set.
     *
     * @return Whether this path constitutes a valid string in the DLTJ data
     * set.
     */
    public abstract boolean isFinal();

    /**
     * Get the {@link GlossCollection} embedded in this node.
     *
     * @return The collection of glosses embedded in {@code this}.
     */
    public abstract GlossCollection getGloss();

    /**
     * This method traverses and returns the transition out of the automaton
     * keyed under at most the first {@code offset} characters in {@code iter}.
     * If there is no such transition out of this node, this method returns
     * {@code null}.
     *
     * @param iter A {@link CharacterIterator} positioned to an index that
     * might represent a node in the automaton.
     * @param offset The number of characters to traverse in {@code iter}.
     *
     * @return The output {@link Node} of the transition.
     */
    public abstract Node nextRestricted(CharacterIterator iter, int offset);

    /*
     * Dispose nodes. This can give back node bodies to an allocator, reset
     * pointers, or whatever else is needed to clean up the memory associate
     * with this node.
     */
    public abstract void dispose();
}
