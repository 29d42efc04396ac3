package com.ibm.dltj.ls.resource;

import java.io.IOException;

/**
 * Represents a resource. A resource is any repository, view, data object
 * or structure that is identified by a unique code (the identifier) and
 * can be stored persistently. A dictionary is a resource. A local database
 * is a resource. A variable created during the application execution is a
 * resource. Enumerables are resources. Any object that will be manipulated
 * during the execution is a resource.
 * 
 *  
 *
 */
public interface Resource {
	/**
	 * Open before use and close when done; close without open is undefined. clear leaves the
	 * resource inconsistent, so call close before discarding it.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /**
     * Gets the resource identifter.
     * @return the resource identifier.
     */
	String getId();
    
    /**
     * Initializes the resource. The resource is loaded, if needed.
     * @throws IOException
     */
	void open() throws IOException;
    
    /**
     * Saves the current state of resource. The resource is saved, if needed.
     * @throws IOException
     */
    void save() throws IOException;
    

    /**
     * Closes the resource. If no initialization has been executed, the
     * result is undefined.
     * @throws IOException
     */
    void close() throws IOException;
    
    /**
     * Clears the resource. The resource is left in an inconsistent state.
     * It is recommended to call {@link #close()} before discarding the
     * object.
     */
	void clear();
    //----------------------------------------------------------------------
}
