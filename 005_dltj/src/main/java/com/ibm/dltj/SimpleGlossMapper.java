package com.ibm.dltj;

/**
 * Base class for simple gloss processors.
 * 
 */

abstract class SimpleGlossMapper implements GlossProcessor {
    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
    }

    Object map[];

    /**
     * There is nothing to reset at this level.
     */
    public void reset () {
    }

}
