/*
 * Keyword value that registers itself with a KeywordEnum when built and takes its list position
 * there as its value.
 */
package com.ibm.dltj.builder.util;

import java.io.Serializable;

public class KeywordEnumValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization; equality and hashing use only _value.
	 */
	protected final transient String _name;

	protected final int _value;

    protected KeywordEnumValue(String key, KeywordEnum enumVals) {
    	
        this._name = key;
        
        this._value = enumVals.add(this);        
    }
    
    String getKey() {
        return _name;
    }    
    
    @Override
    public int hashCode() {
        return _value;
    }
    
    @Override
    public boolean equals(Object o) {
        
    	boolean b = false;
        
        if (o instanceof KeywordEnumValue)
            b = (_value == ((KeywordEnumValue)o)._value);
        
        return b;
    }

    @Override
    public String toString() {
        return _name;
    }   
}
