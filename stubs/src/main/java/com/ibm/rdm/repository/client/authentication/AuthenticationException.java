// Stand-in for the repository client's AuthenticationException (outside JRS client library): the server refused
// the user's credentials (HTTP 401). It is also an httpclient AuthenticationException, which other callers catch.
package com.ibm.rdm.repository.client.authentication;

public class AuthenticationException extends org.apache.commons.httpclient.auth.AuthenticationException {
	private static final long serialVersionUID = 1L;
	public AuthenticationException(String message) { super(message); }
}
