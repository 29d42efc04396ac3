package com.ibm.smarts.core.exceptions;

/** A failure inside a component that the caller can't mend. */
public class InternalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InternalException(Throwable cause, String message) {
		super(message, cause);
	}
}
