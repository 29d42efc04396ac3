/*
 * Keyed factory contract: getInstance maps a key to a value, and clear resets held state.
 */
package com.ibm.dltj.util.factory;

public interface ObjectFactory<K, V> {
	
    static final String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";
    
    V getInstance(K key);
    
    void clear();
	
}
