package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * Implementation of {@link Node} interface whose transitions are kept sorted
 * by character and looked up by binary search. This node is never final and
 * carries no gloss.
 */
public class NodeBSearch extends TransitionList {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2013.\n\n";
    }

    public NodeBSearch() {
        super(8);
    }

    NodeBSearch(int size) {
        super(size);
    }

    /**
     * Binary search over the first size entries of inChar, which must be sorted ascending without
     * duplicates. Returns the index of c, or -(insertion point + 1); e.g. for {'a','c','e'} and
     * 'd', lo ends at 2 and the result is -3.
     */
    private final int lowerBound(char c) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            final int mid = (lo + hi) >> 1;
            final char midValue = inChar[mid];

            if (midValue < c) {
                lo = mid + 1;
            } else if (midValue > c) {
                hi = mid - 1;
            } else {        // key found
                return (mid);
            }
        }
        return -(lo + 1);   // key not found.

    }

    /**
     * Same search as lowerBound, giving the output node directly, or null when c has no
     * transition.
     */
    private final Node binMatchInChar(char c) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            final int mid = (lo + hi) >> 1;
            final char midValue = inChar[mid];

            if (midValue < c) {
                lo = mid + 1;
            } else if (midValue > c) {
                hi = mid - 1;
            } else {        // key found
                return (outNode[mid]);
            }
        }
        return (null);  // key not found.

    }

    /**
     * This method traverses and returns the transition out of the automaton
     * keyed under the character pointed to by {@code iter}. On a match the
     * {@link CharacterIterator} instance is advanced by one character. If
     * there is no transition out of this node with this character, this
     * method returns {@code null}.
     *
     * @param iter A {@link CharacterIterator} instance.
     *
     * @return If there is no transition out of this node with this character
     * sequence, this method returns {@code null}. Otherwise, it returns the
     * output {@link Node} of the transition.
     */
    public final Node next(CharacterIterator iter) {
        // The iterator moves by exactly one character, and only on a match.
        Node outNode = binMatchInChar(iter.current());

        if (outNode != null) {
            iter.next();
        }

        return (outNode);
    }

    /* (non-Javadoc)
     *
     * @see com.ibm.dltj.fst.Node#previous(java.text.CharacterIterator)
     */
    public final Node previous(CharacterIterator iter) {
        // Steps back first to read the character before the current index; on a miss it steps
        // forward again so the position is kept.
        Node outNode = binMatchInChar(iter.previous());

        if (outNode == null) {
            iter.next();
        }

        return (outNode);
    }

    /**
     * This method traverses and returns the transition out of the automaton
     * keyed under {@code c}. If there is no transition out of this node with
     * this character value, this method returns {@code null}.
     *
     * @param c The character value of the desired transition.
     *
     * @return The output {@link Node} of the transition.
     */
    public final Node next(char c) {
        return (binMatchInChar(c));
    }

    /**
     * This node carries no glosses, so there is nothing to process.
     *
     * @param proc Not used.
     */
    public final void process_glosses(GlossProcessor proc) {

    }

    /**
     * This method adds a transition out of this node keyed under {@code in}
     * with output {@code out}. An existing transition is only replaced when
     * {@code base} requests a replacement.
     *
     * @param in The character of the transition.
     * @param base The add mode; 1073741824 allows replacing an existing transition.
     * @param out The new output of the transition.
     *
     * @return The index of the transition.
     * @throws DLTException The transition exists and replacing was not requested.
     */
    public final int addChar(char in, int base, Node out)
            throws DLTException {
        int loc = lowerBound(in);

        // An existing transition may only be replaced when asked to.
        if (loc >= 0) {
            if (base != 1073741824) {
                throw new DLTException(Messages.getString("cannot.replacetransition"));
            }
        } else {
            // Turns the lowerBound result back into the insertion point, e.g. -(-3) - 1 = 2, so
            // inChar stays sorted.
            loc = -loc - 1;

            addOne(loc);
        }

        inChar[loc] = in;
        outNode[loc] = out;

        return (loc);
    }

    /**
     * This method removes the transition out of this node keyed under
     * {@code in}.
     *
     * @param in The character value of the transition to remove.
     * @param base Not used in this implementation.
     *
     * @return The index of the removed transition.
     * @throws DLTException There is no such transition.
     */
    public int removeChar(char in, int base)
            throws DLTException {
        // A missing character throws rather than returning a negative index; base plays no part.
        int loc = lowerBound(in);

        if (loc < 0) {
            throw new DLTException(Messages.getString("cannot.removetransition"));
        } else {
            removeOne(loc);
        }

        return (loc);
    }

    public boolean isFinal() {
        return (false);
    }

    public GlossCollection getGloss() {
        return (null);
    }

    /**
     * This node type holds no gloss, so setting one is always rejected.
     */
    public void setGloss(Object newOne) {
        throw new IllegalArgumentException(Messages.getString("cannot.setgloss"));
    }

    public int getType() {
        return (2);
    }
}
