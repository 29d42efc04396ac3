package com.ibm.dltj.ls.resource;

import java.util.Iterator;

/**
 * Implements an iterator for node elements in a stock.
 * 
 *
 */
public interface NodeReferenceIterator<T> extends Iterator<NodeReference<T>> {
	/**
	 * Yields references rather than nodes; resolve each one through the stock's getNode. type and
	 * typeIndex describe the iterator itself.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /**
     * Returns the type of this iterator. 
     * @return A string representation of this iterator.
     */
	String type();
    
    /**
     * Returns the index number of this iterator.
     * @return the internal index.
     */
	int typeIndex();
    //----------------------------------------------------------------------
}
