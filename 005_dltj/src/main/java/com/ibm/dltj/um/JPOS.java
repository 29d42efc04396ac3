package com.ibm.dltj.um;

/**
 * Japanese part of speech codes (the JPOS values {@link JKOM#toJPOS(int)} yields), with their
 * translation to the general part of speech codes (Gloss.POS_*: 0 unknown, 1 pronoun, 2 verb,
 * 3 noun, 4 adjective, 5 adverb, 6 adposition, 7 interjection, 8 conjunction).
 */
public abstract class JPOS {

    public static final int UNKNOWN = 0;
    public static final int VERB = 1;
    public static final int NOUN = 4;
    public static final int PROPER_NOUN = 8;
    public static final int SYMBOL = 66;

    /** Translates a JPOS value to the general part of speech; 0 for values without one. */
    public static final int toPOS(final int jpos) {
        switch (jpos) {
            case VERB:
            case 26:
                return 2;
            case NOUN:
            case 5:
            case PROPER_NOUN:
                return 3;
            case 10: case 11: case 12: case 13: case 14: case 15: case 16:
            case 23:
                return 4;
            case 17:
                return 5;
            case 21:
                return 1;
            case 24:
                return 6;
            case 27:
                return 7;
            case 25:
                return 8;
            default:
                return 0;
        }
    }
}
