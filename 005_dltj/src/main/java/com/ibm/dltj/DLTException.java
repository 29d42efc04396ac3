package com.ibm.dltj;

/**
 * The checked exception of the dltj engine: dictionary, analysis and tagging failures.
 */
public class DLTException extends Exception {

	private static final long serialVersionUID = 1L;

	public DLTException() {
		super();
	}

	public DLTException(String message) {
		super(message);
	}

	public DLTException(Throwable cause) {
		super(cause);
	}

	public DLTException(String message, Throwable cause) {
		super(message, cause);
	}
}
