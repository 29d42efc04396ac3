// Stand-in for the repository client's Token (outside JRS client library): the ETag a read or HEAD returned.
package com.ibm.rdm.repository.client;

public class Token {
	private final String eTag;
	public Token(String eTag) { this.eTag = eTag; }
	public String getETag() { return eTag; }
}
