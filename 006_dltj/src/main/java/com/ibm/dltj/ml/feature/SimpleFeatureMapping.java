/*
 * Gives each distinct feature string the next integer from a hash map, starting at 2, and stores
 * no values for features. getFeature returns 1 for an unknown feature, and inverseMap rebuilds an
 * index-to-name array. The iterator-based lookup and add throw UnsupportedOperationException.
 */
package com.ibm.dltj.ml.feature;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.netgeneric.NetGeneric;

import java.util.HashMap;
import java.util.Map;

/**
 * A more simple feature mapping...<br>
 * Does not have associated values, just records features and assigns an integer to each one
 */
public class SimpleFeatureMapping implements FeatureMapping {
    /**
     * Next index to hand out; 0 and 1 are never assigned, so inverseMap leaves those two slots
     * null.
     */
    private int _index = 2;
    /**
     * Feature names to their indexes.
     */
    private final Map<String,Integer> _map = new HashMap<String,Integer>();
    
    @Override
    public boolean isEditable() {return true;}

    @Override
    public int getFeature(@NonNull final CharSequence key) {
        final String feature = key.toString();

        Integer value = _map.get(feature);
        return value==null ? 1 : value;
    }

    @Override
    public int getFeature(@NonNull final NetGeneric.IndexIterator it) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int addFeature(@NonNull CharSequence key) {
        final String feature = key.toString();
        
        Integer value = _map.get(feature);
        if (value==null) {
            // Post-increment: the first new feature gets 2 and _index becomes 3.
            _map.put(feature, value=_index++);
        }
        assert value!=null;
        
        return value;
    }

    @Override
    public int addFeature(@NonNull final NetGeneric.IndexIterator it) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NonNull
    public String[] inverseMap() {
        // Sized to _index so that the highest assigned index still fits.
        final String[] inverseMap = new String[_index];
        for (final String key : _map.keySet()) {
            Integer value = _map.get(key);
            if (value!=null) {
                inverseMap[value] = key;
            }
        }
        return inverseMap;
    }
}
