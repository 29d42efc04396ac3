package com.ibm.smarts.smartsmodule.builder.exceptions;

/** Stand-in for the product's module builder failure. */
public class SmartsBuilderException extends Exception {
	private static final long serialVersionUID = 1L;

	public SmartsBuilderException(String message) {
		super(message);
	}
}
