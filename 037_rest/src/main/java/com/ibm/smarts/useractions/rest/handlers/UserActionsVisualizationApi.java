package com.ibm.smarts.useractions.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.useractions.actions.UserActionType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("visualization")
public class UserActionsVisualizationApi extends UserActionsBaseRestApi {

	private static final String ONLINE = "online";
	private static final String OFFLINE = "offline";

	/**
	 * Process a user action
	 * 
	 * @param json json string
	 * @param learningType "online" or "offline"
	 * @return application/json
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{learningType}")
	public Response process(String json, @PathParam("learningType") String learningType) {
		return handleRest(context -> {
			// Only "online" is served. Any other path value, "offline" included, returns 404
			// without touching userActions.
			if (learningType.equals(ONLINE)) {
				String jsonResponse = userActions.process(context, json).toJSON();
				// If toJSON gives null, buildResponse turns it into a 404.
				CompletableFuture<Response> respF = buildResponse(jsonResponse);
				return get(context, respF);
			}
			else {
				return notFound();
			}
		});
	}

	/**
	 * Get the current status of the visualization recommendation model. This will
	 * return whether or not a model has been generated.
	 * 
	 * @param learningType - online
	 * @return The status in the form of a boolean.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{learningType}/status")
	public Response getRecModelStatus(@PathParam("learningType") String learningType) {

		return handleRest(context -> {

			// Same online-only rule as process; other values return 404.
			if (learningType.equals(ONLINE)) {
				boolean resp = userActions.isRecModelAvailable(context);

				Map<String, Boolean> map = new HashMap<>();
				map.put("recModelAvailable", resp);
				String json = JsonParserHelper.toJson(map);
				return GETjson(json);
			}
			else {
				return notFound();
			}
		});
	}

	/**
	 * Deletes any currently available models.
	 * 
	 * @param learningType - online
	 * @return Application/JSON
	 */
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	@Path("{learningType}")
	public Response deleteRecModel(@PathParam("learningType") String learningType) {
		return handleRest(context -> {
			if (learningType.equals(ONLINE)) {
				// learningType is passed through unchanged, so it is always "online" at this
				// point.
				String jsonResponse = userActions.purge(context, UserActionType.VISUALIZATION, learningType).toJSON();
				CompletableFuture<Response> respF = buildResponse(jsonResponse);
				return get(context, respF);
			}
			else {
				return notFound();
			}
		});
	}
}
