/*
 * Base for the dashboard generator REST handlers. After construction it copies the generator from
 * a static field into each handler instance. It makes sure every request context carries a REST
 * call context factory. It also builds JSON, empty and preflight responses carrying CORS headers
 * that echo the caller's Origin. The static fields must be assigned before handler instances are
 * created.
 */
package com.ibm.smarts.dashboard.generator.rest.handlers;

import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.core.rest.client.simple.SimpleRestCallContextFactory;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dashboard.generator.rest.IDashboardGeneratorRest;

import java.util.concurrent.CompletableFuture;

import javax.annotation.PostConstruct;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

public class DashboardGeneratorBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers {

	protected IDashboardGeneratorRest generator;

	// Set statically before the handlers are created; copied into each instance
	public static IDashboardGeneratorRest __static_Generator;

	public static String __static_caServerURL_HACK;

	@Override
	@PostConstruct
	public void setUpContext() {
		super.setUpContext();
		// The instance keeps the value read here, so later reassignment of the static field does
		// not reach existing handlers.
		generator = __static_Generator;
	}

	@Override
	protected RequestContext extractRequestContext() {
		RequestContext ret = super.extractRequestContext();

		// Fall back to a simple call context factory on the configured server URL
		Object old = ret.getAttribute("com.ibm.smarts.rest.restCallContextFactory");
		// A factory already placed by the superclass context is kept. Only when it is absent is a
		// simple factory created. That factory targets the server URL static as read at request
		// time, not at startup.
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

		// Preflight answers with 204 and no body, carrying the same CORS headers as normal
		// responses.
		ResponseBuilder builder = Response.status(Status.NO_CONTENT);
		builder = addAccessControlHeaders(builder);

		return builder.build();
	}

	protected CompletableFuture<Response> buildResponse(String jsonRecommendations) {

		Response response;

		// A null generator result becomes a not-found response, and a non-null one becomes a JSON
		// response. The future is already completed, so no asynchronous work happens here.
		if (jsonRecommendations != null) {
			response = GETjson(jsonRecommendations);
		} else {
			response = this.notFound();
		}
		return CompletableFuture.completedFuture(response);

	}

	private ResponseBuilder addAccessControlHeaders(ResponseBuilder builder) {

		// The allowed origin is copied from the request's Origin header rather than fixed, and
		// credentials are allowed for it.
		builder = builder.header("Access-Control-Allow-Origin", httpHeaders.getHeaderString("Origin"))
				.header("Access-Control-Allow-Credentials", "true")
				.header("Access-Control-Allow-Headers",
						"origin, content-type, accept, authorization, x-xsrf-token, authenticitytoken, cafcontextid")
				.header("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");

		return builder;

	}
}
