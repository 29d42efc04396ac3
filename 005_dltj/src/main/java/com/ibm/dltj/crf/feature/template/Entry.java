package com.ibm.dltj.crf.feature.template;

import com.ibm.dltj.crf.feature.FeatureTable;

/**
 * An interface representing a feature.
 */
public interface Entry {

    /** Loggable copyright String. */
    public static final String COPYRIGHT = "\n\n"
        + "(C) Copyright Example Corp. 2003, 2012.\n" + "\n";
    
    /** Reference feature template prefix. */
    public static final String REF_FEATURE_TEMPLATE_PREFIX = "%x";

    /**
     * Get the feature id of this entry.
     * 
     * @param table
     * the input feature table containing feature ids
     * @param currentRow
     * the current row index
     * @return
     * the feature id
     */
    public int getFeature(FeatureTable table, int currentRow);

}
