package com.ibm.smarts.ca.core.rest.server;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.AbstractRestService;
import com.ibm.smarts.core.util.RequestContext;

import java.util.Collections;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start-up of a service in a servlet container. Subclasses build their server in
 * contextInitialized and hand it to setServer, which stores it where the service's JAX-RS
 * application finds it.
 */
public abstract class AbstractCaRestServiceContextListener implements ServletContextListener {

	protected final Logger systemLogger = LoggerFactory.getLogger(getClass());

	/** The system properties, overridden by the servlet context's init parameters. */
	protected Properties caConfig;
	protected RequestContext systemRequestContext;

	private ServletContext servletContext;
	private AbstractRestServer server;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		servletContext = event.getServletContext();
		if (caConfig == null) {
			caConfig = AbstractRestServer.defaultConfig();
			for (String name : Collections.list(servletContext.getInitParameterNames())) {
				caConfig.setProperty(name, servletContext.getInitParameter(name));
			}
			systemRequestContext = new RequestContext();
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		servletContext.removeAttribute(AbstractRestService.SERVER_ATTRIBUTE);
	}

	public AbstractRestServer getServer() {
		return server;
	}

	public void setServer(AbstractRestServer server) {
		this.server = server;
		servletContext.setAttribute(AbstractRestService.SERVER_ATTRIBUTE, server);
	}
}
