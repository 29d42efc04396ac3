/*
 * Stand-in for the defect-tracking framework's ProviderException (dct artifact core), the checked
 * exception its providers throw.
 */
package com.ibm.rational.dct.artifact.core;

public class ProviderException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProviderException(String message) {
		super(message);
	}

	public ProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
