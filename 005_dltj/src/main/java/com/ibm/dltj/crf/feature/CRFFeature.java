package com.ibm.dltj.crf.feature;

/**
 * Holds only shared sentinel feature strings; no methods are declared.
 */
public interface CRFFeature {
    public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";

    /**
     * Feature of none.
     */
    public final static String NIL = "__nil__";
    
    /**
     * Feature of void.
     */
    public final static String VOID = "__void__";
}
