// Stand-in for the repository client's ConcurrentResourceModificationException (outside JRS client library):
// thrown when a write names an ETag the resource no longer has (HTTP 412). Unchecked, as the callers catch it
// around calls that declare no such exception.
package com.ibm.rdm.repository.client;

public class ConcurrentResourceModificationException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public ConcurrentResourceModificationException(String message) { super(message); }
}
