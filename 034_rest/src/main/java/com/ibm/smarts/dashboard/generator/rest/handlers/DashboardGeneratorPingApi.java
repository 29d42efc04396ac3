/*
 * Exposes GET on "ping" as a liveness check. It returns a two-entry JSON map: a fixed "pong"
 * status and a string form of the generator this handler received.
 */
package com.ibm.smarts.dashboard.generator.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("ping")
public class DashboardGeneratorPingApi extends DashboardGeneratorBaseRestApi {

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response ping() {
		return handleRest(context -> {

			Map<String, String> map = new HashMap<>();
			map.put("pong", "OK");
			// Reports which generator instance the handler holds, which shows whether the static
			// generator was set before this handler was created.
			map.put("DashboardGenerator", this.toString(generator));

			String json = JsonParserHelper.toJson(map);

			return GETjson(json);
		});
	}

}
