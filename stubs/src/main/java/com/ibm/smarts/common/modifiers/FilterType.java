package com.ibm.smarts.common.modifiers;

/** Stand-in for the product's filter kinds. */
public enum FilterType {
	TOP_BOTTOM, VALUE
}
