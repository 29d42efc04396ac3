package com.ibm.dltj.util.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple abstract implementation of {@link ObjectFactory} that caches every
 * instance it creates. The caching object factory guarantees object identity
 * for equal keys but never reclaims resources until {@link #clear()} is called.
 * Instances are produced by {@link #create(Object)} on the first request for a
 * key and returned from the cache by subsequent calls to {@link #getInstance(Object)}.
 * 
 * @see ObjectFactory
 */
public abstract class CachedObjectFactory implements ObjectFactory
{
    // Not synchronized; wrap in SynchronizedObjectFactory for shared use.
    protected final Map cache = new HashMap ();
    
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
        Object instance = cache.get (key);
                 
        // A null from create() is stored but reads back as a miss, so create() runs again for that
        // key on every call.
        if (instance == null)
        {
            instance = create (key);
            // Lookup and insert are not atomic, so two unsynchronized callers can both create an
            // instance for one key.
            cache.put (key,instance);
        }
      
        return (instance);
    }
    
    protected abstract Object create (Object key);
    
    static String getCopyright ()
    {
        return (ObjectFactory.COPYRIGHT);
    }

}
