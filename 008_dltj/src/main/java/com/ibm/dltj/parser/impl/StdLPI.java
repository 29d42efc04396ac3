package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;

/**
 * Dictionary entry record. Used for all LPIs for which a single index entry was
 * returned (or a single "manual morphological analysis" was specified).
 * 
 * @see LPI
 */
public final class StdLPI extends LPI {
    /** Value indicating that this is a StdLPI */
    public static final int type = 0;

    /** The summary entry data. */
    public GlossCollection glossCollection;

    /** Copyright statement. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    }

    /** Create an empty LPI of this type. */
    public StdLPI() {
    }

    /**
     * Create a StdLPI.
     * @param route the route. This is ignored.
     * @param start the start index.
     * @param end the end index.
     * @param glossCollection the gloss collection for this interval [begin..end).
     */
    public StdLPI(int route, int start, int end, GlossCollection glossCollection) {
        begin = start;
        this.end = end;
        // Unlike the empty constructor, this requires begin < end, so a StdLPI built here covers
        // at least one character.
        if (begin >= end) {
            throw new IllegalArgumentException(Messages.getString("lpi.end"));  //$NON-NLS-1$
        }
        this.glossCollection = glossCollection;
    }

    /**
     * {@inheritDoc}
     */
    public final int getType() {
        // Returns 0, the same value LPI uses for an abstract or unknown type.
        return type;
    }

}
