// Stand-in for the repository client's ResourceCreationException (outside JRS client library): a POST to a
// collection that the server refused, with its HTTP status (409 when the slug is taken).
package com.ibm.rdm.repository.client;

import java.io.IOException;

public class ResourceCreationException extends IOException {
	private static final long serialVersionUID = 1L;
	private final int code;
	public ResourceCreationException(String message, int code) { super(message); this.code = code; }
	public int getHttpResponseCode() { return code; }
}
