/*
 * Base REST resource for user-action endpoints. After the superclass sets up its context, it
 * copies the user-actions object from a static field. It adds a call-context factory to each
 * request context that lacks one. It also builds JSON and preflight responses that carry the same
 * CORS headers. Subclasses pass optional JSON through buildResponse.
 */
package com.ibm.smarts.useractions.rest.handlers;

import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.core.rest.client.simple.SimpleRestCallContextFactory;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.useractions.rest.IUserActionsRest;

import java.util.concurrent.CompletableFuture;

import javax.annotation.PostConstruct;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

public class UserActionsBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers {
	protected IUserActionsRest userActions;

	/**
	 * Read only in setUpContext, so it must be assigned before an instance is set up; later
	 * reassignment does not reach existing instances.
	 */
	public static IUserActionsRest __static_userActions;
	public static String __static_caServerURL_HACK;

	@Override
	@PostConstruct
	public void setUpContext() {
		super.setUpContext();
		// Runs after super.setUpContext so the superclass context is ready before the handler is
		// bound.
		userActions = __static_userActions;
	}

	@Override
	protected RequestContext extractRequestContext() {
		RequestContext ret = super.extractRequestContext();

		// Fall back to a simple factory pointing at the configured server when none is set
		Object old = ret.getAttribute("com.ibm.smarts.rest.restCallContextFactory");
		// An existing factory is kept; one built from the static server URL is added only when the
		// attribute is missing.
		if (old == null) {
			ret.setAttribute("com.ibm.smarts.rest.restCallContextFactory",
				new SimpleRestCallContextFactory(__static_caServerURL_HACK));
		}

		return ret;
	}

	public Response getResponse(Status statusCode, String entity) {
		ResponseBuilder builder = Response.status(statusCode);
		builder = addAccessControlHeaders(builder);
		return builder.entity(entity).type(MediaType.APPLICATION_JSON).build();
	}

	@OPTIONS
	public Response options() {
		// Preflight requests get 204 with no body, plus the CORS headers.
		ResponseBuilder builder = Response.status(Status.NO_CONTENT);
		builder = addAccessControlHeaders(builder);
		return builder.build();
	}

	protected CompletableFuture<Response> buildResponse(String jsonRecommendations) {
		Response response;

		// A null payload becomes a not-found response instead of an empty JSON body.
		if (jsonRecommendations != null) {
			response = GETjson(jsonRecommendations);
		}
		else {
			response = notFound();
		}

		return CompletableFuture.completedFuture(response);
	}

	private ResponseBuilder addAccessControlHeaders(ResponseBuilder builder) {
		// Echoes the caller's Origin rather than "*", because CORS forbids a wildcard origin when
		// credentials are allowed.
		builder = builder.header("Access-Control-Allow-Origin", httpHeaders.getHeaderString("Origin"))
			.header("Access-Control-Allow-Credentials", "true")
			.header("Access-Control-Allow-Headers",
				"origin, content-type, accept, authorization, x-xsrf-token, authenticitytoken, cafcontextid")
			.header("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");

		return builder;
	}
}
