package com.ibm.dltj.crf.feature.handler;

/**
 * The interface expression of all feature handlers.
 */
public interface FeatureHandler {
    
    /** Loggable copyright String. */
    public static final String COPYRIGHT = "\n\n"
        + "(C) Copyright Example Corp. 2003, 2012.\n" + "\n";

    /**
     * Convert the text of a CRF token to some language feature represented by a string. The input
     * char sequence may be converted to another string, or may just be a part of it.
     * 
     * @param text token text
     * @return the converted/substringed token text
     */
    public CharSequence getFeature(CharSequence text);

}
