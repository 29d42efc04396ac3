package com.ibm.dltj.ls.resource;

import java.util.Map;

/**
 * Defines an interface to manage properties on nodes.
 *
 */
public interface GraphNodeProperties extends GraphNode {
	/**
	 * Properties are string key/value pairs; getProperty returns null when the key is absent.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /**
     * Returns a string associated with the key. If the key cannot be found, returns null.
     * @param key
     * @return The property pair.
     */
	String getProperty(String key);
    
    /**
     * Sets a new property
     * @param key
     * @param value
     */
	void setProperty(String key, String value);
    
    /**
     * Removes the property associated with the given key.
     * @param key
     */
    void removeProperty(String key);
    
    /**
     * Returns a map with all properties contained in this instance.
     * @return Map with all properties.
     */
    Map<String,String> getAllProperties();
    //----------------------------------------------------------------------
}
