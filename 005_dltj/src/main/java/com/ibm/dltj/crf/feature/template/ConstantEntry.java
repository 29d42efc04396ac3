package com.ibm.dltj.crf.feature.template;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.crf.feature.FeatureTable;

/**
 * A constant features.
 */
final class ConstantEntry implements Entry {

    /** The feature id. */
    private final int _id;

    /** The text of this feature. */
    private final String _text;

    /** Copyright string. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    /**
     * Create an instance of this class.
     * 
     * @param featureMapping
     * the feature mapping object
     * @param text
     * the feature text
     * 
     * @throws DLTException
     * failed to add the feature to the dictionary
     */
    public ConstantEntry(FeatureMapping featureMapping, String text) throws DLTException {
        if (text == null)
            throw new IllegalArgumentException();

        // The text is registered in the mapping when the entry is built. The id stays the same for
        // every row.
        _id = featureMapping.addFeature(text);
        _text = text;
    }

    @Override
    public int getFeature(FeatureTable table, int index) {
        // The table and the row are ignored, because a constant yields the same feature
        // everywhere.
        return _id;
    }

    @Override
    public String toString() {
        return _text;
    }

    @Override
    public int hashCode() {
        // Hash and equality use the text only, not the id. Templates with the same constant at the
        // same position therefore share a graph node.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_text == null) ? 0 : _text.hashCode());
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
        ConstantEntry other = (ConstantEntry) obj;
        if (_text == null) {
            if (other._text != null)
                return false;
        } else if (!_text.equals(other._text))
            return false;
        return true;
    }

}
