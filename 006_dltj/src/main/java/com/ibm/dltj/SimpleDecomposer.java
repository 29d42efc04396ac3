package com.ibm.dltj;

import java.text.CharacterIterator;

/**
 * Simple decomposer for breaking down texts on certain occurances of certain
 * characters.
 */
abstract class SimpleDecomposer {

    /**
     * The break characters are kept as passed, without copying.
     */
    public SimpleDecomposer(char... brk) {
        this.brk = brk;
    }

    /**
     * Checks if text is compound word
     * 
     * @param itr iterator of the text to decompose, non null
     * @param startIndex index to start at
     * @param endIndex index to end at
     * @return true if text breaks into subwords
     */
    public boolean isCompoundWord(CharacterIterator itr, int startIndex, int endIndex) {
        ci = itr;
        int current = ci.getIndex();
        try {
            // True when a break character occurs before endIndex; with brk '-', "ab-c" over 0..4
            // finds index 2 and returns true.
            return nextIndex(startIndex, endIndex) < endIndex;
        } finally {
            // The caller's iterator position is restored even if the scan throws.
            ci.setIndex(current);
        }
    }

    /**
     * decomposes the text from the given iterator at the given positions. The
     * decomposed part are returned in the right order.
     * 
     * @param itr iterator of the text to decompose, non null
     * @param startIndex index to start at
     * @param endIndex index to end at
     * @throws DLTException dltj error
     * @return value of process
     */
    public int decompose(CharacterIterator itr, int startIndex, int endIndex) throws DLTException {
        ci = itr;
        int current = ci.getIndex();
        try {
            int prevIndex = startIndex;
            int nextIndex;
            // With '-' and "ab-c" this calls processElement(0,2), processBreak(2,3),
            // processElement(3,4). "a--b" yields an empty element (2,2), a leading break yields
            // (0,0), and a trailing break yields no empty final element because prevIndex then
            // equals endIndex.
            while (prevIndex < endIndex) {
                nextIndex = nextIndex(prevIndex, endIndex);
                processElement(prevIndex, nextIndex);
                if (nextIndex < endIndex) {
                    processBreak(nextIndex, nextIndex + 1);
                }
                prevIndex = nextIndex + 1;
            }
            // Always 1; failures surface only as DLTException.
            return 1;
        } finally {
            ci.setIndex(current);
        }
    }

    /**
     * Index of the first break character in [startIndex, endIndex), or endIndex when there is
     * none.
     */
    private final int nextIndex(int startIndex, int endIndex) {
        for (int index = startIndex; index < endIndex; index++) {
            char c = ci.setIndex(index);
            for (char b : brk) {
                if (c == b) {
                    return index;
                }
            }
        }
        return endIndex;
    }
    private final char brk[];

    protected abstract void processElement(int start, int end) throws DLTException;

    protected abstract void processBreak(int start, int end) throws DLTException;

    private CharacterIterator ci;
}
