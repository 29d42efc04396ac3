package com.ibm.dltj.util.factory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A simple abstract implementation of {@link ObjectFactory} that caches
 * created instances through weak references in a {@link WeakHashMap}.
 * Cached instances may be reclaimed by the garbage collector; a reclaimed
 * instance is replenished through {@link #create(Object)} on the next call
 * to {@link #getInstance(Object)}.
 * 
 * @see ObjectFactory
 */
public abstract class WeakRefCachedObjectFactory implements ObjectFactory
{
    /**
     * Keys are held weakly by the map, and values are stored as WeakReference, so a cached value
     * never keeps its key alive.
     */
    protected final Map cache = new WeakHashMap ();
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.dltj.util.factory.ObjectFactory#clear()
     */
    public void clear ()
    {
        cache.clear ();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.dltj.util.factory.ObjectFactory#getInstance(java.lang.Object)
     */
    public Object getInstance (Object key)
    {
        Object value = null;
        WeakReference reference = (WeakReference) cache.get (key);
        
        // The assignment in the condition pins the referent in a local, so it cannot be reclaimed
        // between the null check and the return.
        if ((reference == null) || ((value = reference.get ()) == null))
        {
            value = create (key);
            // This replaces any cleared reference left under the key.
            cache.put (key,new WeakReference (value));
        }
      
        return (value);
    }
    
    protected abstract Object create (Object key);
        
    static String getCopyright ()
    {
        return (ObjectFactory.COPYRIGHT);
    }
    
}
