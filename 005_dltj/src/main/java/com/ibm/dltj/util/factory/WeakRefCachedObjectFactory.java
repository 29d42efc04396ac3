/*
 * Caches create results per key in a WeakHashMap of weak references, so unused keys and values can
 * be collected and getInstance rebuilds lost entries.
 */
package com.ibm.dltj.util.factory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakRefCachedObjectFactory<K, V> implements
		ObjectFactory<K, V> {
    
    protected final Map<K,WeakReference<V>> cache = new WeakHashMap<K,WeakReference<V>>();
    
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
        V result = null;
        WeakReference<V> ref = cache.get(key);
        
        // A missing entry and a cleared reference both lead to create; assigning ref.get() to
        // result inside the test keeps the value strongly reachable until it is returned.
        if((ref == null) || ((result = ref.get()) == null) ) {
            result = this.create(key); 
            cache.put(key, new WeakReference<V>(result));
        }
        return result;
    }


}
