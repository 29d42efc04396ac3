package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.text.Normalizer;

/**
 * A character iterator over the decomposed form of another iterator's text (for Korean, Hangul
 * syllables become their jamo), that can map its positions back to the original text.
 */
public class DecomposingCharacterIterator implements CharacterIterator {

    /** The decomposition applied. */
    public enum Form {
        NFD(Normalizer.Form.NFD),
        NFKD(Normalizer.Form.NFKD);

        final Normalizer.Form form;

        Form(Normalizer.Form form) {
            this.form = form;
        }
    }

    private final String text;
    /** origin[i]: the index in the original text of the character that gave decomposed char i. */
    private final int[] origin;
    private final int originalEnd;
    private int pos;

    public DecomposingCharacterIterator(CharacterIterator source, Form form) {
        StringBuilder sb = new StringBuilder();
        int begin = source.getBeginIndex();
        int end = source.getEndIndex();
        int[] map = new int[Math.max(16, (end - begin) * 4)];
        int n = 0;
        int i = begin;
        while (i < end) {
            char c = source.setIndex(i);
            int len = 1;
            if (Character.isHighSurrogate(c) && i + 1 < end && Character.isLowSurrogate(source.setIndex(i + 1))) {
                len = 2;
            }
            StringBuilder unit = new StringBuilder();
            unit.append(c);
            if (len == 2) {
                unit.append(source.setIndex(i + 1));
            }
            String d = Normalizer.normalize(unit, form.form);
            for (int k = 0; k < d.length(); k++) {
                if (n == map.length) {
                    int[] bigger = new int[map.length * 2];
                    System.arraycopy(map, 0, bigger, 0, n);
                    map = bigger;
                }
                map[n++] = i;
            }
            sb.append(d);
            i += len;
        }
        this.text = sb.toString();
        this.origin = new int[n];
        System.arraycopy(map, 0, origin, 0, n);
        this.originalEnd = end;
        this.pos = 0;
    }

    private DecomposingCharacterIterator(DecomposingCharacterIterator other) {
        this.text = other.text;
        this.origin = other.origin;
        this.originalEnd = other.originalEnd;
        this.pos = other.pos;
    }

    /**
     * The index in the original text of a position in this text: the original character a
     * decomposed character came from, or the original end for the end position.
     */
    public int calculateOriginalPosition(int index) {
        if (index >= origin.length) {
            return originalEnd;
        }
        return origin[Math.max(index, 0)];
    }

    public char first() {
        pos = 0;
        return current();
    }

    public char last() {
        pos = text.isEmpty() ? 0 : text.length() - 1;
        return current();
    }

    public char current() {
        return pos < text.length() ? text.charAt(pos) : DONE;
    }

    public char next() {
        if (pos < text.length()) {
            pos++;
        }
        return current();
    }

    public char previous() {
        if (pos == 0) {
            return DONE;
        }
        pos--;
        return current();
    }

    public char setIndex(int position) {
        if (position < 0 || position > text.length()) {
            throw new IllegalArgumentException("Invalid index");
        }
        pos = position;
        return current();
    }

    public int getBeginIndex() {
        return 0;
    }

    public int getEndIndex() {
        return text.length();
    }

    public int getIndex() {
        return pos;
    }

    @Override
    public Object clone() {
        return new DecomposingCharacterIterator(this);
    }

    @Override
    public String toString() {
        return text;
    }
}
