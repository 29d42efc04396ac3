package com.ibm.dltj.parser.impl;

/**
 * Residual punctuation record. Record punctuation that the analyzer did not
 * interpret.
 * 
 * @see LPI
 */
public class PunctLPI extends LPI {
    /** Value indicating that this is a PunctLPI */
    public static final int type = 4;

    /**
     * Flags of various types to describe the class of punctuation(s)
     * in terms of its category.
     * @see PunctuationParsingStream
     */  
    public int flags;

    /** Copyright statement. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    }

    /** Create an empty LPI of this type. */
    public PunctLPI() {
    }

    /**
     * Create a PunctLPI.
     * @param route the route. This is ignored.
     * @param start index of beginning of punctuation phrase.
     * @param end index of end of punctuation phrase.
     * @param flags Flags of various types.
     */
    public PunctLPI(int route, int start, int end, int flags) {
        // Start and end are stored as given, with no ordering check as in StdLPI, and the route is
        // not kept. SimpleParsingStream fills these fields through the empty constructor.
        begin = start;
        this.end = end;
        this.flags = flags;
    }

    /**
     * {@inheritDoc}
     */
    public final int getType() {
        return type;
    }

}
