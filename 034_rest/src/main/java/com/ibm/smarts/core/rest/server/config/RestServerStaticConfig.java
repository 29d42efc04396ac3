package com.ibm.smarts.core.rest.server.config;

/** The handler (resource) classes a server builder contributes. */
public class RestServerStaticConfig {

	private final Class<?>[] handlers;

	public RestServerStaticConfig(Class<?>[] handlers) {
		this.handlers = handlers;
	}

	public Class<?>[] getHandlers() {
		return handlers;
	}
}
