/*
 * Sets up the user actions REST server by registering a builder that either creates its own
 * service from configuration or receives an existing one.
 */
package com.ibm.smarts.useractions.rest;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;

import java.util.Properties;

public class UserActionsRestServer extends AbstractRestServer {
    private IUserActionsRest userActions;

    public UserActionsRestServer(Properties config) {
	super(config, (IRestEngineBuilder) null);
	this.addBuilder(new UserActionsRestServerBuilder(requestContext, config));
    }

    public UserActionsRestServer(IRestEngineBuilder engineBuilder, IUserActionsRest userActions) {
	super(engineBuilder);
	this.userActions = userActions;
	this.addBuilder(new UserActionsRestServerBuilder(requestContext, config, userActions));
    }

    /**
     * Returns null for servers made with the configuration-only constructor, which never sets this
     * field.
     */
    public IUserActionsRest getUserActions() {
	return userActions;
    }
}
