/*
 * Per-language single-character lookups for Han numerals: comma and point tests, plus digit,
 * small-multiplier, big-multiplier and tens values, with INVALID_NUMBER (-1) as the no-match
 * value.
 */
package com.ibm.dltj.util;

/**
 * Interface to classify Chinese number characters.
 * 
 */
interface HanNumeralCharacterClassfier {
    public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
    public static final int INVALID_NUMBER = -1;

    public boolean isComma(final char c);

    public boolean isPoint(final char c);

    public int toRadix(final char c);

    public int toSmallMultiplierFactor(final char c);

    public long toBigMultiplierFactor(final char c);

    public int toTensMultiple(final char c);

}
