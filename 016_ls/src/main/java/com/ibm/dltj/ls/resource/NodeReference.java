package com.ibm.dltj.ls.resource;

/**
 * Generic interface to represent a generic node in a map, stock, view, etc. 
 * 
 *
 */
public interface NodeReference<T> extends Cloneable  {
	/**
	 * clone may return a distinct object for the same target, so reference identity says nothing
	 * about target identity.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /** 
     * Clones this reference. The new reference may be different, even if it
     * is identical to the referenced target.
     * @return The cloned object.
     */
	NodeReference<T> clone();
    //----------------------------------------------------------------------
}
