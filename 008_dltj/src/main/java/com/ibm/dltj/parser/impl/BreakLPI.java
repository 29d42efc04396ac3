package com.ibm.dltj.parser.impl;

/**
 * Associations record for natural breaks in the text.
 * 
 * @see LPI
 */
public class BreakLPI extends LPI {
    /** Value indicating that this is a BreakLPI */
    public static final int type = 7;

    /**
     * Type of breakpoint. The actual type is defined in 
     * {@link PunctuationParsingStream} interface.
     * @see PunctuationParsingStream 
     */  
    public int breakType;

    /** Copyright statement. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    }

    /** Create an empty LPI of this type. */
    public BreakLPI() {
    }

    /**
     * Create a breakpoint LPI.
     * @param route the route. This is ignored.
     * @param index index in the input text.
     * @param breakType Type of breakpoint.
     */
    public BreakLPI(int route, int index, int breakType) {
        // A breakpoint covers no text: begin and end are both the index, so the range [begin, end)
        // is empty. The route argument is not stored.
        begin = end = index;
        this.breakType = breakType;
    }

    /**
     * {@inheritDoc}
     */
    public final int getType() {
        return type;
    }
}
