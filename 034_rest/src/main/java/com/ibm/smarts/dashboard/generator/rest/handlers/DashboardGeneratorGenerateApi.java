/*
 * Exposes POST on "generate". The raw JSON body goes unchanged to the shared generator, and the
 * result is returned as JSON, or as not found when the generator returns null.
 */
package com.ibm.smarts.dashboard.generator.rest.handlers;

import java.util.concurrent.CompletableFuture;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("generate")
public class DashboardGeneratorGenerateApi extends DashboardGeneratorBaseRestApi {

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response generate(String json) {

		return handleRest(context -> {
			// Runs inside handleRest, so the context here is the one built by
			// extractRequestContext, with its call context factory in place.
			String jsonRecommendations = generator.generateDashboard(context, json);
			CompletableFuture<Response> respF = buildResponse(jsonRecommendations);
			return get(context, respF);
		});
	}
}
