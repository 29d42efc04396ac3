package com.ibm.dltj.ls.resource;

/**
 * Represents a mapper from objects in the stock to identifiers.
 * An id view is a map that allows for quickly locate objects
 * in the stock. A special case is a view mapping between
 * external identifiers (typically a string) and objects.
 * 
 *
 */
public interface IDView<T> extends NodeView<T> {
	/**
	 * Marker type that groups id-based views under NodeView; it adds no members.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
}
