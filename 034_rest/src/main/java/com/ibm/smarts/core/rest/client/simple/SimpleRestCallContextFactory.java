package com.ibm.smarts.core.rest.client.simple;

/** Gives REST calls made on behalf of a request the server URL they go to. */
public class SimpleRestCallContextFactory {

	private final String serverUrl;

	public SimpleRestCallContextFactory(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}
}
