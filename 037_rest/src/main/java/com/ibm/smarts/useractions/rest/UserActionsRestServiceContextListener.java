/*
 * On servlet context startup, builds the user actions REST server once, backed by a newly
 * initialized system, and publishes its service to the handlers through a static field.
 */
package com.ibm.smarts.useractions.rest;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.system.SmartsSystem;
import com.ibm.smarts.useractions.rest.handlers.UserActionsBaseRestApi;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

@WebListener
public class UserActionsRestServiceContextListener extends AbstractCaRestServiceContextListener {

    private SmartsCaSystem system = null;

    @Override
    public void contextInitialized(ServletContextEvent event) {
	super.contextInitialized(event);
	if (getServer() == null) {
	    system = SmartsCaSystem.with(caConfig);

	    try {
		systemRequestContext.setAttribute("serviceInitOwner", false);
		system.componentInitialize(systemRequestContext);
	    } finally {
		String metrics = systemRequestContext.requestMetrics.toString();
		systemLogger.info("Startup metrics: {}", metrics);
	    }
	    // A null store provider reaches only the processor; the persistence provider still comes
	    // from the system.
	    IStoreProvider storeProvider = null;
	    IUserActionsRest userActions = UserActionsRest.createUserActionsRest(caConfig, (SmartsSystem<?>) system, storeProvider);
	    systemLogger.info("UserActions: {}", userActions);

	    IRestEngineBuilder engineBuilder = null;
	    UserActionsRestServer server = new UserActionsRestServer(engineBuilder, userActions);
	    server.build();
	    setServer(server);
	}
	// Runs on every startup, including when a server already existed, and requires that server to
	// be a UserActionsRestServer.
	UserActionsBaseRestApi.__static_userActions = ((UserActionsRestServer) getServer()).getUserActions();
    }

}
