/*
 * Supplies the REST server with its handler classes and with the user actions service those
 * handlers receive through a context resolver. The service either comes from the shared factory
 * and is initialized here, or is passed in ready-made.
 */
package com.ibm.smarts.useractions.rest;

import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.useractions.rest.handlers.UserActionsPingApi;
import com.ibm.smarts.useractions.rest.handlers.UserActionsVisualizationApi;

import java.util.Properties;

public class UserActionsRestServerBuilder extends AbstractRestServerBuilder {
    private final IUserActionsRest userActions;

    public UserActionsRestServerBuilder(RequestContext requestContext, Properties config) {
	super(requestContext, config);
	// Uses the shared instance with no system and no store provider, so its persistence provider
	// is null.
	this.userActions = UserActionsRest.createUserActionsRest(config);
	this.userActions.componentInitialize(requestContext);
    }

    public UserActionsRestServerBuilder(RequestContext requestContext, Properties config,
	    IUserActionsRest userActions) {
	super(requestContext, config);
	// Unlike the other constructor, this one does not initialize the given service.
	this.userActions = userActions;
    }

    private static RestServerStaticConfig staticConfig() {
	// Only the ping and visualization handlers are routed.
	Class<?> handlers[] = new Class<?>[] { UserActionsPingApi.class, UserActionsVisualizationApi.class };
	return new RestServerStaticConfig(handlers);
    }

    @Override
    public RestServerStaticConfig getStaticConfig() {
	return staticConfig();
    }

    @Override
    public void addSingletonProviders(IRestServerConfiguration rsConfig) {
	rsConfig.addSingletonProvider(new AbstractContextResolver<IUserActionsRest>(userActions) {
	    @Override
	    public IUserActionsRest getContext(Class<?> type) {
		return getSingleton(type);
	    }
	});
    }

}
