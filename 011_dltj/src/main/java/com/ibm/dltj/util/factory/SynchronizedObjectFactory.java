package com.ibm.dltj.util.factory;

/**
 * Wraps another {@link ObjectFactory} and serializes all access to it,
 * using this wrapper as the mutex.
 */
public class SynchronizedObjectFactory implements ObjectFactory
{    
    protected final ObjectFactory factory;
    protected final Object mutex;

    public SynchronizedObjectFactory (ObjectFactory factory)
    {
        this.factory = factory;
        // The wrapper itself is the lock, so outside code that synchronizes on this object also
        // blocks every call.
        this.mutex = this;
    }
    
    public Object getInstance (Object descriptor)
    {
        synchronized (mutex)
        {
            // The whole lookup-and-create of the wrapped factory runs under the lock, so
            // concurrent callers get one instance per key.
            return factory.getInstance (descriptor);
        }
    }

    public void clear ()
    {
        synchronized (mutex)
        {
            factory.clear ();
        }
    }
    
    static String getCopyright ()
    {
        return (ObjectFactory.COPYRIGHT);
    }

}
