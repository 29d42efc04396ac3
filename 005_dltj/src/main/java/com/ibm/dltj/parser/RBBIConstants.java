package com.ibm.dltj.parser;

/**
 * @deprecated Use the generic multi-lingual RBBICategory constants instead.
 * 
 * <p>
 * As the name suggests, RBBIconstants declares the Break Iterator Tokens that
 * UniLEx will return.
 * 
 */

@Deprecated
public abstract class RBBIConstants extends RBBICategory
	{
	
	/**
	 * Generic copyright statement
	 * 
	 */
	static String getCopyright() {
		// Hides, not overrides, RBBICategory.getCopyright: static calls resolve by the class
		// named.
		return "\n\n" +
			"(C) Copyright Example Vendor 2003, 2012.\n\n";
	}
	
}
