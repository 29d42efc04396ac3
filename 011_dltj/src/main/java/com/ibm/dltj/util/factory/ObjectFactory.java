package com.ibm.dltj.util.factory;

/**
 * A simple interface to define an object factory that resolves a
 * descriptor to an instance.
 */
public interface ObjectFactory
{
    /**
     * Interface fields are implicitly public, static and final; each implementation's
     * getCopyright() returns this constant.
     */
    static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";

    /**
     * 
     * @param descriptor A reference to be resolved to a class instance
     *   via this factory.
     * @return an instance for the specified descriptor.
     */
    public Object getInstance (Object descriptor);
    
    /**
     * Resets this factory to its initial state.
     */
    public void clear ();
    
}
