package com.ibm.smarts.examples;

import java.io.IOException;

import javax.servlet.ServletContextListener;
import javax.servlet.ServletRegistration;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.grizzly.servlet.WebappContext;
import org.glassfish.jersey.servlet.ServletContainer;
import org.glassfish.jersey.servlet.ServletProperties;

/**
 * Does the servlet container's part for a REST service: Grizzly on 127.0.0.1 (port: setting
 * smarts.rest.port, default 9080) runs the service's context listener, then Jersey serves the
 * service's JAX-RS application under its application path.
 *
 * ./run com.ibm.smarts.examples.RestServiceHost <context listener class> <application class>
 */
public final class RestServiceHost {

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Class.forName(args[0]).asSubclass(ServletContextListener.class),
				Class.forName(args[1]).asSubclass(Application.class), Integer.getInteger("smarts.rest.port", 9080));
		System.out.println("Listening on http://127.0.0.1:" + port(server));
		Thread.currentThread().join();
	}

	/** Port 0 takes a free port; {@link #port} tells which. */
	public static HttpServer start(Class<? extends ServletContextListener> listener, Class<? extends Application> application,
			int port) throws IOException {
		HttpServer server = new HttpServer();
		server.addListener(new NetworkListener("grizzly", "127.0.0.1", port));
		WebappContext context = new WebappContext(application.getSimpleName(), "");
		context.addListener(listener);
		ServletRegistration jersey = context.addServlet("jersey", ServletContainer.class);
		jersey.setInitParameter(ServletProperties.JAXRS_APPLICATION_CLASS, application.getName());
		jersey.addMapping(application.getAnnotation(ApplicationPath.class).value() + "/*");
		context.deploy(server);
		server.start();
		return server;
	}

	public static int port(HttpServer server) {
		return server.getListeners().iterator().next().getPort();
	}
}
