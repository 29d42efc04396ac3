package com.ibm.smarts.ca.core.rest.server.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the REST handlers: each request runs with a request context taken from its headers, and
 * a failure is answered with status 500 and a JSON error.
 */
public abstract class SmartsCaCoreBaseRestApi {

	private static final Logger LOGGER = LoggerFactory.getLogger(SmartsCaCoreBaseRestApi.class);

	@Context
	protected HttpHeaders httpHeaders;

	/** Runs once a handler instance is built, before it serves its request. */
	public void setUpContext() {
	}

	/** A new context whose locale is the first language the request accepts, if it names one. */
	protected RequestContext extractRequestContext() {
		RequestContext ctx = new RequestContext();
		if (httpHeaders != null) {
			for (Locale locale : httpHeaders.getAcceptableLanguages()) {
				if (!locale.getLanguage().isEmpty() && !"*".equals(locale.getLanguage())) {
					ctx.productLocale = locale;
					break;
				}
			}
		}
		return ctx;
	}

	protected Response handleRest(Function<RequestContext, Response> handler) {
		RequestContext ctx = extractRequestContext();
		try {
			return handler.apply(ctx);
		} catch (RuntimeException e) {
			LOGGER.error("Request failed", e);
			String error = JsonParserHelper.toJson(Collections.singletonMap("error", String.valueOf(e.getMessage())));
			return Response.serverError().entity(error).type(MediaType.APPLICATION_JSON).build();
		}
	}

	protected Response GETjson(String json) {
		return Response.ok(json, MediaType.APPLICATION_JSON).build();
	}

	protected Response notFound() {
		return Response.status(Response.Status.NOT_FOUND).build();
	}

	/** Waits for the answer; a failure of the future is thrown again as it came. */
	protected Response get(RequestContext ctx, CompletableFuture<Response> response) {
		try {
			return response.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while waiting for the answer", e);
		} catch (ExecutionException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
					: new IllegalStateException(e.getCause());
		}
	}

	protected String toString(Object o) {
		return String.valueOf(o);
	}
}
