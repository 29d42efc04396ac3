package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;

import java.util.Properties;

/** One contribution to a REST server: handler classes and provider instances. */
public abstract class AbstractRestServerBuilder {

	protected final RequestContext requestContext;
	protected final Properties config;

	protected AbstractRestServerBuilder(RequestContext requestContext, Properties config) {
		this.requestContext = requestContext;
		this.config = config;
	}

	public abstract RestServerStaticConfig getStaticConfig();

	/** Adds no provider unless overridden. */
	public void addSingletonProviders(IRestServerConfiguration rsConfig) {
	}
}
