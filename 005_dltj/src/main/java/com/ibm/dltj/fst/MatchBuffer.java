package com.ibm.dltj.fst;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.CaseGloss;

import java.text.CharacterIterator;

/**
 * The matches of dictionary lookups. Entry i (below {@link #mpos}) is a word ending at
 * {@link #index}[i] with the glosses {@link #gloss}[i] and the case {@link #cases}[i] of the text.
 * The entries of one lookup form a match: {@link #pushMatch()} closes it, so that match m is the
 * entries from {@link #getMatchStart(int) getMatchStart(m)} to {@link #getMatchEnd(int)
 * getMatchEnd(m)}; {@link #savedPositions}[{@link #savedIndex}] is where the open match starts.
 */
public class MatchBuffer {

    public GlossCollection[] gloss;
    public int[] index;
    public int[] cases;
    /** Number of entries. */
    public int mpos;
    /** End of the longest entry. */
    public int maxIndex;
    /** Start of each match, then the start of the open one. */
    public int[] savedPositions;
    /** Number of closed matches. */
    public int savedIndex;

    public MatchBuffer() {
        this(16);
    }

    public MatchBuffer(int capacity) {
        capacity = Math.max(capacity, 2);
        gloss = new GlossCollection[capacity];
        index = new int[capacity];
        cases = new int[capacity];
        savedPositions = new int[capacity];
    }

    /** Forgets every entry and match. */
    public void clear() {
        mpos = 0;
        maxIndex = 0;
        savedIndex = 0;
        savedPositions[0] = 0;
    }

    /** Doubles the room for entries. */
    public void grow() {
        int n = index.length * 2;
        GlossCollection[] g = new GlossCollection[n];
        System.arraycopy(gloss, 0, g, 0, gloss.length);
        gloss = g;
        int[] i = new int[n];
        System.arraycopy(index, 0, i, 0, index.length);
        index = i;
        int[] c = new int[n];
        System.arraycopy(cases, 0, c, 0, cases.length);
        cases = c;
    }

    /** Adds an entry ending at end. */
    public void add(int end, GlossCollection gc) {
        add(end, gc, 0);
    }

    /** Adds an entry ending at end with the case of its text. */
    public void add(int end, GlossCollection gc, int matchCase) {
        if (mpos >= index.length - 1) {
            grow();
        }
        index[mpos] = end;
        gloss[mpos] = gc;
        cases[mpos] = matchCase;
        mpos++;
        if (end > maxIndex) {
            maxIndex = end;
        }
    }

    /** Adds an entry found reading backwards (it starts at start). */
    public void addReversed(int start, GlossCollection gc) {
        add(start, gc, 0);
    }

    /**
     * Keeps only the longest entries of the open match: an entry longer than those there replaces
     * them, an equally long one is added, a shorter one is dropped.
     * @return whether the entry was kept
     */
    public boolean addMax(int end, GlossCollection gc) {
        return addMax(end, gc, 0);
    }

    public boolean addMax(int end, GlossCollection gc, int matchCase) {
        int start = savedPositions[savedIndex];
        if (mpos > start) {
            if (end < index[mpos - 1]) {
                return false;
            }
            if (end > index[mpos - 1]) {
                mpos = start;
            }
        }
        add(end, gc, matchCase);
        maxIndex = end;
        return true;
    }

    /**
     * Keeps only the entries of the open match that start first (reading backwards: the longest).
     * Like {@link #addMax}, it leaves {@link #maxIndex} at the index of the kept entry.
     * @return whether the entry was kept
     */
    public boolean addMin(int start, GlossCollection gc) {
        int open = savedPositions[savedIndex];
        if (mpos > open) {
            if (start > index[mpos - 1]) {
                return false;
            }
            if (start < index[mpos - 1]) {
                mpos = open;
            }
        }
        add(start, gc, 0);
        maxIndex = start;
        return true;
    }

    /** Number of entries in the open match. */
    public int matchLength() {
        return mpos - savedPositions[savedIndex];
    }

    /** Closes the open match. */
    public void pushMatch() {
        if (savedIndex + 1 >= savedPositions.length) {
            int[] s = new int[savedPositions.length * 2];
            System.arraycopy(savedPositions, 0, s, 0, savedPositions.length);
            savedPositions = s;
        }
        savedPositions[++savedIndex] = mpos;
    }

    /** Drops the last closed match and its entries. */
    public void popMatch() {
        if (savedIndex > 0) {
            mpos = savedPositions[--savedIndex];
        }
    }

    /**
     * Starts the open match with copies of the entries from..to: the words that led to the match
     * just closed, which the next path from the same point shares.
     */
    public void prepend(int from, int to) {
        int n = to - from;
        if (n <= 0) {
            return;
        }
        while (mpos + n >= index.length - 1) {
            grow();
        }
        System.arraycopy(index, from, index, mpos, n);
        System.arraycopy(gloss, from, gloss, mpos, n);
        System.arraycopy(cases, from, cases, mpos, n);
        mpos += n;
    }

    /** Number of closed matches. */
    public int getNumMatches() {
        return savedIndex;
    }

    public int getMatchStart(int m) {
        return savedPositions[m];
    }

    public int getMatchEnd(int m) {
        return savedPositions[m + 1];
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    /**
     * The glosses of the entries ending at {@link #maxIndex}; only those of the first such entry
     * when first is true. Null when there is none.
     */
    public GlossCollection collectMaxGlosses(boolean first) {
        GlossCollection result = null;
        for (int i = 0; i < mpos; i++) {
            if (index[i] == maxIndex && gloss[i] != null) {
                if (first) {
                    return gloss[i];
                }
                if (result == null) {
                    result = new GlossCollection(gloss[i]);
                } else {
                    for (Gloss g : gloss[i]) {
                        result.add(g);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the case of the entries from first on: that of the text from the index of text to the
     * end of each entry.
     */
    public void getCases(int first, CharacterIterator text) {
        int start = text.getIndex();
        for (int i = first; i < mpos; i++) {
            cases[i] = CaseGloss.CaseExtractor.getSubStringCase(text, start, index[i]);
        }
        text.setIndex(start);
    }

    /**
     * Keeps, of the entries from first on, those whose glosses permit the case of their text
     * (which starts at start); the glosses are filtered too.
     * @return the number of entries kept
     */
    public int filterByStringCase(int first, int caseIn, int caseOtherThan, CharacterIterator text, int start) {
        int w = first;
        for (int i = first; i < mpos; i++) {
            GlossCollection gc = (gloss[i] == null) ? null
                : gloss[i].filterByStringCase(caseIn, caseOtherThan, text, start, index[i]);
            if (gc != null) {
                index[w] = index[i];
                gloss[w] = gc;
                cases[w] = cases[i];
                w++;
            }
        }
        mpos = w;
        if (savedIndex > 0 && savedPositions[savedIndex] > mpos) {
            savedPositions[savedIndex] = mpos;
        }
        return w - first;
    }
}
