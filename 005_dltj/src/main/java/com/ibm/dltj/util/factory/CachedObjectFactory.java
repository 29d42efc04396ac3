/*
 * Memoizes create per key in a HashMap; equal keys get the same object until clear empties the
 * map.
 */
package com.ibm.dltj.util.factory;

import java.util.HashMap;
import java.util.Map;

public abstract class CachedObjectFactory<K, V> implements
		ObjectFactory<K, V> {
    
    protected final Map<K,V> cache = new HashMap<K,V>();
    
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";
    }

    protected abstract V create(K key);

    /* (non-Javadoc)
     * @see com.ibm.dltj.util.factory.ObjectFactory#clear()
     */
    @Override
    public void clear() {
        cache.clear();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.util.factory.ObjectFactory#getInstance(K)
     */
    @Override
    public V getInstance(K key) {
        V value = cache.get(key);
        
        // A null from create is stored but still misses here, so create runs again on every later
        // call for that key.
        if( value == null) {
            value = this.create(key); 
            cache.put(key, value);
        }
        return value;
    }


}
