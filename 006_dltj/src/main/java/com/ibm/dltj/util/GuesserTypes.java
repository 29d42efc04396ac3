package com.ibm.dltj.util;

/**
 * The kinds of guesser, as {@link Guesser#getType()} gives them; they are the guessing modes that
 * choose the guesser of an analyzer.
 */
public interface GuesserTypes {
    /** Guesses from the approximate lookup in suffix dictionaries. */
    int GUESSER_APPROXIMATE = 1;
    /** Guesses by transliterating the word. */
    int GUESSER_TRANSLITERATING = 2;
}
