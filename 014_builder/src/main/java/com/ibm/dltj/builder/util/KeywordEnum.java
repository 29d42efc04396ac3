/*
 * Registry of keyword values: each value gets an id equal to its registration position in a list,
 * and is found by its key or by extra alias keys in a sorted map.
 */
package com.ibm.dltj.builder.util;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class KeywordEnum {
	
    private final SortedMap<String, KeywordEnumValue> _keys = new TreeMap<String, KeywordEnumValue>();    
    
    private final List<KeywordEnumValue> _list = new ArrayList<KeywordEnumValue>();            
    
    /**
     * Returns the id the value will hold; a repeated key replaces the earlier map entry, though
     * both values stay in the list.
     */
    int add(KeywordEnumValue keyEnumVal) {
    	
        int id = _list.size();
        
        _list.add(keyEnumVal);
        _keys.put(keyEnumVal.getKey(), keyEnumVal);
        
        return id;
    }
    
    public void addExtraKeys(String keys[], KeywordEnumValue keyEnumVal) {
    	
        if (keys==null)
            return;
        
        for (int i=0; i<keys.length; i++) {
        	_keys.put(keys[i], keyEnumVal);
        }
    }    

    public Object get(int i) {
        return _list.get(i);
    }
  
    public Object find(String key) {
        // A TreeMap with natural ordering would throw on a null key, so null is answered here.
        if (key==null)
            return null;
        
        return _keys.get(key);        
    }
    
    public String[] getNames() {
    	
        String names[] = new String[_list.size()];
        
        for (int i=0; i<names.length; i++) {
        	
            KeywordEnumValue kv = _list.get(i);
            
            names[i] = kv._name;
        }
        
        return names;
    }       
}
