package com.ibm.smarts.common.modifiers;

/** Stand-in for the product's filter conversion failure. */
public class FilterTypeConversionException extends Exception {
	private static final long serialVersionUID = 1L;

	public FilterTypeConversionException(String message) {
		super(message);
	}
}
