/*
 * Starts the user actions REST service in-process through RestServiceHost, with its context
 * listener, on a port picked at start. Before startup, the store directory property points at a
 * temp directory that holds a module description for "sales". One server is shared by all the
 * tests in the class. The tests send HTTP requests to cover ping, a CORS preflight, the online
 * learning cycle (learn, query status, purge), the 404 on offline paths, and error cases that come
 * back as HTTP 200 with a SmartsStatus code in the body. A last test round-trips the request types
 * through JSON without the server.
 */
package com.ibm.smarts.useractions.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.examples.RestServiceHost;
import com.ibm.smarts.useractions.actions.UserAction;
import com.ibm.smarts.useractions.actions.UserActionType;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The user actions service as its listener starts it, on a free port of 127.0.0.1. */
class UserActionsServiceTest {

	/**
	 * A bare JSON member, not an object, spliced into request bodies. It holds one ADD action over
	 * the two columns that sales.json defines.
	 */
	private static final String ACTIONS = "\"userAction\":[{\"type\":\"VISUALIZATION\",\"action\":\"ADD\",\"chartType\":\"Pie\","
			+ "\"columnIds\":[\"revenue\",\"region\"]}]";

	@TempDir
	static Path store;
	private static HttpServer server;
	private static String base;
	/**
	 * Forces HTTP/1.1 instead of the client's default attempt at HTTP/2.
	 */
	private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	@BeforeAll
	static void start() throws Exception {
		// The file name matches the module id "sales" that the requests send, with revenue as a
		// measure and region as a dimension.
		Files.writeString(store.resolve("sales.json"), "{\"datasets\":[{\"id\":\"orders\",\"columns\":["
				+ "{\"id\":\"revenue\",\"usage\":\"measure\"},{\"id\":\"region\",\"usage\":\"dimension\"}]}]}");
		// Set before start and cleared in stop, so the property does not outlive this class.
		System.setProperty("smarts.store.dir", store.toString());
		// Port 0 lets the system choose a free port, and the actual port is read back from the
		// running server.
		server = RestServiceHost.start(UserActionsRestServiceContextListener.class, UserActionsRestService.class, 0);
		base = "http://127.0.0.1:" + RestServiceHost.port(server) + "/v1/";
	}

	@AfterAll
	static void stop() {
		server.shutdownNow();
		System.clearProperty("smarts.store.dir");
	}

	/**
	 * A null body sends no body at all, and every request carries a JSON Content-Type.
	 */
	private HttpResponse<String> send(String method, String path, String body) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json");
		b.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Errors arrive as HTTP 200, so the outcome is the numeric status in the body, compared with
	 * SmartsStatus getValue().
	 */
	private int status(String request) throws Exception {
		HttpResponse<String> r = send("POST", "visualization/online", request);
		assertEquals(200, r.statusCode());
		return CommonJAXBHelper.unmarshalFromJSON(UserActionsResponse.class, r.body()).getSmartsStatus();
	}

	@Test
	void pingAnswersPong() throws Exception {
		HttpResponse<String> r = send("GET", "ping", null);
		assertEquals(200, r.statusCode());
		assertTrue(r.body().contains("\"pong\":\"OK\"") && r.body().contains("UserActionsRest@"), r.body());
	}

	@Test
	void preflightAllowsTheCallingOrigin() throws Exception {
		// Preflight with an Origin header: a 204 and that exact origin echoed back are expected.
		HttpRequest preflight = HttpRequest.newBuilder(URI.create(base + "visualization")).header("Origin", "http://app.example:8080")
				.method("OPTIONS", HttpRequest.BodyPublishers.noBody()).build();
		HttpResponse<String> r = http.send(preflight, HttpResponse.BodyHandlers.ofString());
		assertEquals(204, r.statusCode());
		assertEquals("http://app.example:8080", r.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
	}

	@Test
	void learnedModelShowsInStatusUntilPurged() throws Exception {
		assertEquals(SmartsStatus.OK.getValue(), status("{\"sourceModuleId\":\"sales\"," + ACTIONS + "}"));
		// The status body is compared as an exact string, so its field order and spacing matter.
		assertEquals("{\"recModelAvailable\":true}", send("GET", "visualization/online/status", null).body());
		assertEquals(200, send("DELETE", "visualization/online", null).statusCode());
		assertEquals("{\"recModelAvailable\":false}", send("GET", "visualization/online/status", null).body());
	}

	@Test
	void onlyOnlineLearningIsServed() throws Exception {
		assertEquals(404, send("POST", "visualization/offline", "{\"sourceModuleId\":\"sales\"," + ACTIONS + "}").statusCode());
		assertEquals(404, send("GET", "visualization/offline/status", null).statusCode());
		assertEquals(404, send("DELETE", "visualization/offline", null).statusCode());
	}

	@Test
	void errorsComeBackAsStatuses() throws Exception {
		// Each request is missing something different: malformed JSON, no actions, no module id,
		// and a module URI that resolves to nothing.
		assertEquals(SmartsStatus.JSON_ERROR_IN_INPUT.getValue(), status("{\"sourceModuleId\": "));
		assertEquals(SmartsStatus.MISSING_ACTION.getValue(), status("{\"sourceModuleId\":\"sales\"}"));
		assertEquals(SmartsStatus.MISSING_REQUIRED_PARAMETERS.getValue(), status("{" + ACTIONS + "}"));
		assertEquals(SmartsStatus.SMARTS_MODULE_NOT_FOUND.getValue(), status("{\"sourceModuleURI\":\"/modules/nosuch\"," + ACTIONS + "}"));
		// OPTIONS without an Origin header still answers 204.
		assertEquals(204, send("OPTIONS", "visualization", null).statusCode());
	}

	@Test
	void requestsWrittenReadBack() {
		UserActionsRequest request = new UserActionsRequest(null, "sales", null, null,
				List.of(new UserAction(UserActionType.VISUALIZATION, UserAction.Action.REMOVE, "KPI", List.of("revenue"))));
		// Written by the common JAXB helper and read by the type's own fromJSON, so the two
		// formats must agree.
		UserActionsRequest back = UserActionsRequest.fromJSON(CommonJAXBHelper.marshalToJSON(request, false));
		assertEquals("KPI", back.getUserActions().get(0).getChartType());
		assertEquals(UserAction.Action.REMOVE, back.getUserActions().get(0).getAction());
		LearningContextRequest contexts = new LearningContextRequest(List.of(UserActionType.VISUALIZATION));
		assertEquals(List.of(UserActionType.VISUALIZATION),
				LearningContextRequest.fromJSON(CommonJAXBHelper.marshalToJSON(contexts, false)).getLearningContextTypes());
	}
}
