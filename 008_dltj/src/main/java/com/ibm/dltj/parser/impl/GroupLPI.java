package com.ibm.dltj.parser.impl;

/**
 * Record for the start of a grouped LPI's. 
 * 
 * @see LPI
 */
public class GroupLPI extends LPI {
    /** Value indicating that this is a GroupLPI */
    public static final int type = 5;

    /**
     * Type of group.
     */  
    public int gType;

    /** Copyright statement. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    }

    /** Create an empty LPI of this type. */
    public GroupLPI() {
    }

    /**
     * Create a GroupLPI.
     * @param route the route. This is ignored.
     * @param beginI the index in the entire source text where this LPI begins.
     * @param endI the index in the entire source text to where this LPI ends.
     * @param gType the group type. 
     */
    public GroupLPI(int route, int beginI, int endI, int gType) {
        // A group keeps its own range. begin and end are stored as given, with no check that begin
        // is before end, and the route is not kept.
        begin =  beginI;
        end = endI;
        this.gType = gType;
    }

    /**
     * {@inheritDoc}
     */
    public final int getType() {
        return type;
    }

}
