package com.ibm.dltj.ls.resource;

/**
 * Defines a procedure to test any generic object type (by reference). 
 * This interface can be used, for instance, to find elements in a stock.
 * 
 *
 */
public interface NodeFilter<T> {
	/**
	 * NodeStock.iterator(NodeFilter) uses this to choose which references are returned.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /**
     * Accepts or rejects a given element.
     * @param reference
     * @return {@code true} if the element is accepted.
     */
	boolean accept(NodeReference<T> reference);
    //----------------------------------------------------------------------
}
