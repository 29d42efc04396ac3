package com.ibm.dltj.ls.resource;

/**
 * Represents a bag of symbols. A bag is a self-organized collection of objects, linked to
 * this one by some semantic.
 * 
 *
 */
public interface NodeBag<T> extends NodeStock<T> {
	/**
	 * Marker type; adds no members to NodeStock.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
}
