package com.ibm.smarts.core.rest.server;

import java.util.Set;

import javax.servlet.ServletContext;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;

/**
 * The JAX-RS application of a service. It serves the handler classes and providers of the server
 * that the service's context listener built and stored in the servlet context.
 */
public abstract class AbstractRestService extends Application {

	/** Servlet context attribute that holds the built {@link AbstractRestServer}. */
	public static final String SERVER_ATTRIBUTE = AbstractRestServer.class.getName();

	@Context
	private ServletContext servletContext;

	@Override
	public Set<Class<?>> getClasses() {
		return server().getHandlerClasses();
	}

	@Override
	public Set<Object> getSingletons() {
		return server().getSingletonProviders();
	}

	private AbstractRestServer server() {
		AbstractRestServer server = servletContext == null ? null
				: (AbstractRestServer) servletContext.getAttribute(SERVER_ATTRIBUTE);
		if (server == null) {
			throw new IllegalStateException("No REST server was built: the service's context listener has not run");
		}
		return server;
	}
}
