package com.ibm.smarts.core.rest.client.util;

import javax.ws.rs.core.Response;

/** Exceptions of REST calls that carry the answer they failed on. */
public final class JaxRs20Exceptions {

	private JaxRs20Exceptions() {
	}

	/** An answer that came back with an error status. */
	public static class ResponseProcessingException extends javax.ws.rs.client.ResponseProcessingException {

		private static final long serialVersionUID = 1L;

		public ResponseProcessingException(Response response, String message) {
			super(response, message);
		}
	}
}
