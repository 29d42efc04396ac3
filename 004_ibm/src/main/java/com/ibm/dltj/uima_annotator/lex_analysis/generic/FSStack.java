package com.ibm.dltj.uima_annotator.lex_analysis.generic;

import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;

/**
 * The stack of FS entries. There is one {@code FSEntry} for each currently "open" {@code FS} in the CAS,
 * that is, for each {@code FS} that has not yet had {@code addFS} called on it. For example, after first
 * making the call {@code createFS(typeOne)} followed by {@code createFS(typeTwo)}, the stack will contain
 * 2 FSEntry objects in the order {typeOne, typeTwo} and will have a length of 2. When either
 * {@code addFS} or {@code addChildFS} is called on the typeTwo {@code FS}, the stack will contain only
 * the typeOne {@code FS} and will now have a length of 1. Any calls to {@code setXXX} methods on typeOne
 * will apply to typeOne. Calling {@code addFS} on typeOne will cause the stack to empty.
 */
@Copyright("\n\n(C) Copyright Example Company 2006, 2012.\n\n")
@SuppressWarnings("nls")
class FSStack extends ArrayList<FSEntry> {

    /**
     * Needed because ArrayList is Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Add an element to the stack.
     *
     * @param fsEntry
     *            The {@code FSEntry} to add.
     */
    void push(FSEntry fsEntry) {
        // The end of the list is the top of the stack.
        add(fsEntry);
    }

    /**
     * Remove the most recently added element from the stack.
     *
     * @return the removed element.
     * @throws AnnotateException
     *             is thrown when the stack is empty.
     */
    FSEntry pop() throws AnnotateException {
        // The explicit check makes an empty stack raise AnnotateException instead of
        // IndexOutOfBoundsException from remove(-1).
        if (isEmpty()) {
            throw new AnnotateException(
                Messages.getMessage(Messages.MessageKeys.FSStack__stackempty__SEVERE.name()));
        }
        return remove(size() - 1);
    }

    /**
     * Peek at the most recently added element.
     *
     * @return the top element in the stack.
     * @throws AnnotateException
     *             is thrown when the stack is empty.
     */
    FSEntry top() throws AnnotateException {
        // Same empty check as pop, so callers get AnnotateException instead of
        // IndexOutOfBoundsException from get(-1).
        if (isEmpty()) {
            throw new AnnotateException(
                Messages.getMessage(Messages.MessageKeys.FSStack__stackempty__SEVERE.name()));
        }
        return get(size() - 1);
    }
}
