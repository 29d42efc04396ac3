package com.ibm.dltj.parser.impl;

/**
 * Unknown word record. Record for a word, or word(s) where the analyzer
 * could not find any information.
 * 
 * @see LPI
 */
public final class UnknownLPI extends LPI {
    /** Value indicating that this is an UnknownLPI */
    public static final int type = 6;

    /** Flags. */
    public int clss;

    /** Copyright statement. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    }

    /** Create an empty LPI of this type. */
    public UnknownLPI() {
    }

    /**
     * Create an UnknownLPI.
     * @param route of the analyzer. This is ignored.
     * @param start index of beginning of unknown phrase.
     * @param end index of end of unknown phrase.
     * @param unusualFlags Flags of various types to describe the reason. 
     */
    public UnknownLPI(int route, int start, int end, int unusualFlags) {
        begin = start;
        this.end = end;
        // clss holds the flags as given. No ordering check is made on start and end, unlike
        // StdLPI, and the route is not kept.
        clss = unusualFlags;
    }

    /**
     * {@inheritDoc}
     */
    public final int getType() {
        return type;
    }
}
