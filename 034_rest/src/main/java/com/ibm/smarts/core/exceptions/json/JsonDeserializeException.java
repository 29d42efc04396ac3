package com.ibm.smarts.core.exceptions.json;

/** JSON text that can't be read into the requested type. */
public class JsonDeserializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JsonDeserializeException(String message, Throwable cause) {
		super(message, cause);
	}
}
