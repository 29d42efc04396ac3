package com.ibm.smarts.useractions.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

/**
 * Application entry point for the Useractions REST service. This class is empty by design.
 * It serves as the connection between our custom request path and kernel code that deploys and routes to JAX-RS servlets.
 *
 */
@ApplicationPath("/v1")
public class UserActionsRestService extends AbstractRestService {}
