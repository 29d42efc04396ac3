/*
 * Health-check endpoint at "ping" that returns JSON with "pong" set to "OK", plus string forms of
 * the request context and the userActions handler, so a caller can see whether it was bound.
 */
package com.ibm.smarts.useractions.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("ping")
public class UserActionsPingApi extends UserActionsBaseRestApi {
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response ping() {
		return handleRest(context -> {
			Map<String, String> map = new HashMap<>();
			map.put("pong", "OK");
			map.put("context", toString(context));
			map.put("userActions", toString(userActions));

			String json = JsonParserHelper.toJson(map);
			return GETjson(json);
		});
	}
}
