/*
 * Wraps another FeatureTable and adds a boundary row before and after its rows, shifting every row
 * index by one. Rows 0 and getRowSize() - 1 are labeled "__state__", and their features come from
 * the inner table's rows -1 and getRowSize(). With a CSVFeatureTable inside, these are padding
 * features. The inner table must be set, through the constructor or setTable, before any other
 * call.
 */
package com.ibm.dltj.crf.feature;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.feature.handler.FeatureHandler;

public class SystemFeatureTable implements FeatureTable {
    /**
     * Stays null after the no-argument constructor until setTable is called.
     */
    private FeatureTable _table;
    
    static String getCopyright() {
        return FeatureTable.COPYRIGHT;
    }
    
    public SystemFeatureTable() {
        this(null);
    }
    
    public SystemFeatureTable(FeatureTable table) {
        _table = table;
    }
    
    public void setTable(FeatureTable table) {
        _table = table;
    }

    public void clear() {
        _table.clear();
    }

    public boolean isEmpty() {
        // The two boundary rows always exist, so the table is never empty.
        return false;
    }

    public int getRowSize() {
        // An inner table of 3 rows gives 5 rows here: row 0, rows 1 to 3, and row 4.
        return _table.getRowSize() + 2; /* BOS + EOS... */
    }

    public int getColumnSize() {
        return _table.getColumnSize();
    }

    public void setHandler(FeatureHandler[] handler) {
        _table.setHandler(handler);
    }

    public int getFeature(int r, int c) {
        // Row 0 reads inner row -1, and the last row reads the first inner row past the end.
        return _table.getFeature(r - 1, c); /* BOS... */
    }

    public CharSequence getLabel(int r) {
        // With 3 inner rows, rows 0 and 4 get "__state__", and rows 1 to 3 return inner labels 0
        // to 2.
        if (r <= 0 || r >= _table.getRowSize() + 1) { /* BOS + EOS */
            return "__state__";
        } else {
            return _table.getLabel(r - 1); /* BOS... */
        }
    }

    public void setFeature(int r, int c, CharSequence feature) throws DLTException {
        // Writes shift by one as well, so row 0 here passes row -1 to the inner table.
        _table.setFeature(r - 1, c, feature);
    }

    public void setFeature(int r, int c, int feature) {
        _table.setFeature(r - 1, c, feature);
    }
    
    public void setLabel(int r, CharSequence label) {
        _table.setLabel(r - 1, label);
    }
}
