package com.ibm.langware.custom.dictionary.parser.exception;

/**
 * A dictionary file could not be read or parsed.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(Throwable cause) {
		super(cause);
	}
}
