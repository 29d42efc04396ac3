package com.ibm.dltj.trellis;

/**
 * This class implements the "pass-all" {@link GlossFilter}.
 */
public final class DefaultGlossFilter implements GlossFilter {
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    /** Returns {@code true}. */
    public boolean accept(final Object object) {
        // Every object is accepted, null included.
        return true;
    }
}
