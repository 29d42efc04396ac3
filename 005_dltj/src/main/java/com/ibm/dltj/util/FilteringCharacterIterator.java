package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * A character iterator over a text that steps over the characters given to
 * {@link #setCharsToFilter(char[])}. Indices are those of the text, so positions found through it
 * stay valid in the text.
 */
public class FilteringCharacterIterator implements CharacterIterator {

    private CharacterIterator base;
    private char[] charsToFilter = new char[0];

    public FilteringCharacterIterator(String text) {
        this(new StringCharacterIterator(text));
    }

    /** Iterates from beginIndex to the end of text. */
    public FilteringCharacterIterator(String text, int beginIndex) {
        this(new StringCharacterIterator(text, beginIndex, text.length(), beginIndex));
    }

    public FilteringCharacterIterator(String text, int beginIndex, int endIndex, int position) {
        this(new StringCharacterIterator(text, beginIndex, endIndex, position));
    }

    /** Iterates over a copy of other, from its current position. */
    public FilteringCharacterIterator(CharacterIterator other) {
        this.base = (CharacterIterator) other.clone();
    }

    /** The characters to step over; the iterator moves off a filtered character it stands on. */
    protected void setCharsToFilter(char[] chars) {
        this.charsToFilter = chars.clone();
        skipForward();
    }

    private boolean isFiltered(char c) {
        for (char f : charsToFilter) {
            if (f == c) {
                return true;
            }
        }
        return false;
    }

    private char skipForward() {
        char c = base.current();
        while (c != DONE && isFiltered(c)) {
            c = base.next();
        }
        return c;
    }

    public char first() {
        base.first();
        return skipForward();
    }

    public char last() {
        char c = base.last();
        while (c != DONE && isFiltered(c)) {
            c = base.previous();
        }
        if (c == DONE) {
            base.setIndex(base.getEndIndex());
        }
        return c;
    }

    public char current() {
        return base.current();
    }

    public char next() {
        base.next();
        return skipForward();
    }

    public char previous() {
        int start = base.getIndex();
        char c = base.previous();
        while (c != DONE && isFiltered(c)) {
            c = base.previous();
        }
        if (c == DONE) {
            base.setIndex(start);
        }
        return c;
    }

    public char setIndex(int position) {
        base.setIndex(position);
        return skipForward();
    }

    public int getBeginIndex() {
        return base.getBeginIndex();
    }

    public int getEndIndex() {
        return base.getEndIndex();
    }

    public int getIndex() {
        return base.getIndex();
    }

    @Override
    public Object clone() {
        try {
            FilteringCharacterIterator copy = (FilteringCharacterIterator) super.clone();
            copy.base = (CharacterIterator) base.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
