/*
 * initFromCharArray sets bits for the kinds of characters found in a range of text, getInt returns
 * them and reset clears them. Each initFromCharArray call replaces the previous bits instead of
 * adding to them.
 */
package com.ibm.langware.annotator;

/**
 * Character properties of a token, as the bits of the int that TokenAnnotation:tokenProperties holds.
 */
public final class TokenProperties {

    public static final int HAS_UPPERCASE = 0x01;
    public static final int HAS_LOWERCASE = 0x02;
    public static final int HAS_DIGIT = 0x04;
    public static final int HAS_PUNCTUATION = 0x08;
    public static final int HAS_OTHER = 0x10;
    public static final int FIRST_UPPERCASE = 0x20;
    public static final int ALL_UPPERCASE = 0x40;

    private int props;

    /** Reads the {@code length} characters of {@code text} from {@code start}. */
    public void initFromCharArray(char[] text, int start, int length) {
        int p = 0;
        // Each character sets exactly one of the first five bits, tested in this order. A letter
        // that is neither upper nor lower case, such as a CJK ideograph, counts as HAS_OTHER, and
        // anything that is not a letter or digit, spaces included, counts as HAS_PUNCTUATION.
        for (int i = start; i < start + length; i++) {
            char c = text[i];
            if (Character.isUpperCase(c)) {
                p |= HAS_UPPERCASE;
            } else if (Character.isLowerCase(c)) {
                p |= HAS_LOWERCASE;
            } else if (Character.isDigit(c)) {
                p |= HAS_DIGIT;
            } else if (Character.isLetter(c)) {
                p |= HAS_OTHER;
            } else {
                p |= HAS_PUNCTUATION;
            }
        }
        // The length check keeps an empty range from reading text[start].
        if (length > 0 && Character.isUpperCase(text[start])) {
            p |= FIRST_UPPERCASE;
        }
        // Digits and punctuation are allowed alongside the upper-case letters, so "ABC-1" gets
        // ALL_UPPERCASE while "Ab" does not.
        if ((p & HAS_UPPERCASE) != 0 && (p & (HAS_LOWERCASE | HAS_OTHER)) == 0) {
            p |= ALL_UPPERCASE;
        }
        props = p;
    }

    public int getInt() {
        return props;
    }

    public void reset() {
        props = 0;
    }
}
