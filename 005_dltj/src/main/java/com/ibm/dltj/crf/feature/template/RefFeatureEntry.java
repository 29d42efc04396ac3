package com.ibm.dltj.crf.feature.template;

import com.ibm.dltj.crf.feature.FeatureTable;

/**
 * This object represents a reference feature template.
 * A reference feature template is a string in the format of <code>%x[m,n]</code> where
 * <code>m</code> is the row offset added to the current row, and <code>n</code> is the
 * column index in the feature table.
 */
final class RefFeatureEntry implements Entry {

    /** String for the pattern. */
    private static final String LEFT_BRACKET = "[";
    /** String for the pattern. */
    private static final String RIGHT_BRACKET = "]";
    /** String for the pattern. */
    private static final String COMMA = ",";

    /** Row index. */
    private final int _row;
    /** Column index. */
    private final int _col;

    /** Copyright string. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    /**
     * Create an instance of this class.
     * 
     * @param row
     * the row index
     * @param col
     * the column index
     */
    public RefFeatureEntry(int row, int col) {
        // The column must not be negative. The row offset may be, to reach earlier rows.
        if (col < 0)
            throw new IllegalArgumentException();
        this._row = row;
        this._col = col;
    }

    @Override
    public int getFeature(FeatureTable table, int currentRow) {
        // The row is relative. At current row 5, "%x[-2,1]" reads row 3, column 1.
        return table.getFeature(currentRow + _row, _col);
    }

    @Override
    public String toString() {
        // This rebuilds the same "%x[m,n]" form that the parser accepts.
        return Entry.REF_FEATURE_TEMPLATE_PREFIX + LEFT_BRACKET + _row + COMMA
                + _col + RIGHT_BRACKET;
    }

    @Override
    public int hashCode() {
        // Hash and equality use row and column, so identical references at the same depth merge
        // into one graph node.
        final int prime = 31;
        int result = 1;
        result = prime * result + _row;
        result = prime * result + _col;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RefFeatureEntry other = (RefFeatureEntry) obj;
        if (_row != other._row)
            return false;
        if (_col != other._col)
            return false;
        return true;
    }

    
}
