package com.ibm.dltj;

/**
 * The tagger's dictionary could not be set up.
 */
public class TaggerException extends DLTException {

	private static final long serialVersionUID = 1L;

	public TaggerException(String message) {
		super(message);
	}

	public TaggerException(Throwable cause) {
		super(cause);
	}
}
