package com.ibm.dltj.trellis;

/**
 * This interface represents a method for determining whether an object found in an edge's gloss should appear in the
 * Trellis.
 */
public interface GlossFilter {

    /**
     * As an interface field this is implicitly public, static and final.
     */
    static String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";

    /**
     * This boolean function determines whether an object {@code obj} is acceptable
     * with some property (for example, a feature) with which the filter is concerned.
     *
     * @param obj the {@link java.lang.Object} to be accepted or not.
     * @return {@code true} if {@code obj} is acceptable, {@code false} otherwise.
     */
    public boolean accept(Object obj);
}
