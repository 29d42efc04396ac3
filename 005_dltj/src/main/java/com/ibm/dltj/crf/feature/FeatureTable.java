/*
 * Describes a table of feature ids addressed by row and column, with one label per row. Features
 * are set either as strings or as ready ids, and a per-column handler array can be attached.
 */
package com.ibm.dltj.crf.feature;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.feature.handler.FeatureHandler;

public interface FeatureTable {
    public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";

    void clear();

    boolean isEmpty();

    int getRowSize();

    int getColumnSize();

    void setHandler(FeatureHandler[] handler);

    int getFeature(int r, int c);

    CharSequence getLabel(int r);

    void setFeature(int r, int c, CharSequence feature) throws DLTException;

    void setFeature(int r, int c, int feature);

    void setLabel(int r, CharSequence label);
}
