package com.ibm.dltj.ls.resource;

/**
 * Represents a set of symbols. A set is a self-organized collection of objects.
 * 
 *
 */
public interface NodeSet<T> extends NodeStock<T> {
	/**
	 * Marker type; adds no members to NodeStock.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
}
