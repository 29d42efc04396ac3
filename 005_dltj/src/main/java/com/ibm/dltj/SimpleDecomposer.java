package com.ibm.dltj;

import java.text.CharacterIterator;

/**
 * Splits a range of text at the given break characters and reports
 * the elements and breaks to the subclass.
 * 
 */

abstract class SimpleDecomposer {
    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
    }

    /**
     * Set at the start of each public call, so one instance must not serve two calls at once.
     */
    private CharacterIterator ci;
    private final char[] brk;

    public SimpleDecomposer(char... breakChars) {
        // The array is kept as given, not copied.
        this.brk = breakChars;
    }

    public boolean isCompoundWord(CharacterIterator text, int begin, int end) {
        ci = text;
        int savedIndex = ci.getIndex();
        try {
            // A range is compound when it contains at least one break character.
            return nextIndex(begin, end) < end;
        } finally {
            // The caller's iterator position is restored even when an exception is thrown.
            ci.setIndex(savedIndex);
        }
    }

    public int decompose(CharacterIterator text, int begin, int end) throws DLTException{
        ci = text;
        int savedIndex = ci.getIndex();
        try {
            int b = begin;
            // With '-' as the break and "ab-cd" from 0 to 5, this gives element 0..2, break 2..3
            // and element 3..5. Two adjacent breaks produce an empty element between them, but a
            // break at the end adds no empty element after it.
            while (b < end) {
                int e = nextIndex(b, end);
                processElement(b, e);
                if (e < end) {
                    processBreak(e, e + 1);
                }
                b = e + 1;
            }
            // Always returns 1.
            return 1;
        } finally {
            ci.setIndex(savedIndex);
        }
    }

    private final int nextIndex(int begin, int end) {
        for (int i = begin; i < end; i++) {
            // setIndex moves the shared iterator, which is why both public methods restore it.
            char c = ci.setIndex(i);
            for (char cBrk : brk) {
                if (c == cBrk) {
                    return i;
                }
            }
        }
        return end;
    }

    /**
     * The method takes over the information which part of a compound is loaded
     * and when, and allows to run some actions, e.g. a call to parsingStream
     * 
     * @param b the position of the beginning of the element
     * @param e the position of the end of the element
     * 
     * @throws DLTException when a parse-exception occured
     */
    protected abstract void processElement(int b, int e) throws DLTException;

    /**
     * The method takes over the information which part of a compound is loaded on and
     * when, and allows to run some actions, e.g. a call to parsingStream
     * 
     * @param b position in the break
     * @param e position in the break
     * @throws DLTException when a parse-exception occured
     */
    protected abstract void processBreak(int b, int e) throws DLTException;

}
