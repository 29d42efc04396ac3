/*
 * Assigns integer ids to string features in first-seen order, starting at 2, so ids 0 and 1 are
 * never handed out, and a lookup of an unknown string returns 1. Index-iterator keys are not
 * supported and throw UnsupportedOperationException.
 */
package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.NetGeneric;

import java.util.HashMap;
import java.util.Map;

public class SimpleFeatureMapping implements FeatureMapping {

    /**
     * Next id to hand out; after three distinct features it is 5.
     */
    private int _index = 2;
    
    private final Map<String, Integer> _map = new HashMap<String, Integer>();
    
    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";        
    }
    
    @Override
    public boolean isEditable() {
        return true;
    }
    
    @Override
    public int getFeature(final CharSequence key) {
        final String id = key.toString();
        final Integer i = _map.get(id);
        return i == null ? 1 : i.intValue();
    }
    
    @Override
    public int getFeature(final NetGeneric.IndexIterator key) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public int addFeature(final CharSequence key) throws DLTException {
        final String id = key.toString();
        
        Integer i = _map.get(id);
        if (i == null) {
            i = _index++;
            _map.put(id, i);
        }
        return i.intValue();
    }
    
    @Override
    public int addFeature(final NetGeneric.IndexIterator key) throws DLTException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String[] inverseMap() {
        // Sized by the next id, so slots 0 and 1 stay null and each added string sits at its own
        // id.
        final String[] result = new String[_index];
        for (final String s : _map.keySet()) {
            result[_map.get(s).intValue()] = s;
        }
        return result;
    }

}
