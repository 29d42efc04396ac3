package com.ibm.smarts.dashboard.generator.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dashboard.generator.schema.core.Container;
import com.ibm.smarts.dashboard.generator.schema.core.ContentGroup;
import com.ibm.smarts.dashboard.generator.schema.core.SmartsStatus;
import com.ibm.smarts.dashboard.generator.schema.rest.v1.generate.GenerateDashboardResponse;
import com.ibm.smarts.examples.RestServiceHost;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dashboard generator service as its listener starts it, on a free port of 127.0.0.1. */
class DashboardGeneratorServiceTest {

	/**
	 * Only revenue has a prettyName, Revenue, which becomes the container label; region is a
	 * string dimension and month a date dimension.
	 */
	private static final String MODULE = "{\"id\":\"sales\",\"datasets\":[{\"id\":\"orders\",\"columns\":["
			+ "{\"id\":\"revenue\",\"name\":\"revenue\",\"prettyName\":\"Revenue\",\"usage\":\"measure\",\"dataType\":\"double\"},"
			+ "{\"id\":\"region\",\"name\":\"region\",\"usage\":\"dimension\",\"dataType\":\"string\"},"
			+ "{\"id\":\"month\",\"name\":\"month\",\"usage\":\"dimension\",\"dataType\":\"date\"}]}]}";

	/**
	 * Static, so JUnit makes one folder for the class that start can write into.
	 */
	@TempDir
	static Path store;
	private static HttpServer server;
	private static String base;
	/**
	 * Pinned to HTTP/1.1, so the client never asks for an HTTP/2 upgrade.
	 */
	private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	@BeforeAll
	static void start() throws Exception {
		Files.writeString(store.resolve("sales.json"), MODULE);
		System.setProperty("smarts.store.dir", store.toString());
		// Port 0 lets the host pick a free port; RestServiceHost.port reads back the one it got.
		server = RestServiceHost.start(DashboardGeneratorRestServiceContextListener.class, DashboardGeneratorRestService.class, 0);
		base = "http://127.0.0.1:" + RestServiceHost.port(server) + "/v1/";
	}

	@AfterAll
	static void stop() {
		server.shutdownNow();
		System.clearProperty("smarts.store.dir");
	}

	private HttpResponse<String> send(String method, String path, String body) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json");
		// A null body sends none, which GET and OPTIONS need.
		b.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	private GenerateDashboardResponse generate(String request) throws Exception {
		HttpResponse<String> r = send("POST", "generate", request);
		assertEquals(200, r.statusCode());
		return GenerateDashboardResponse.fromJSON(r.body());
	}

	private static List<List<String>> chartTypes(Container c) {
		return c.getGroups().stream().map(ContentGroup::getContents)
				.map(l -> l.stream().map(cc -> cc.getChart().getChartType()).collect(Collectors.toList())).collect(Collectors.toList());
	}

	/**
	 * Makes a JSON string literal by escaping only double quotes; that is enough for MODULE, which
	 * holds no backslashes or line breaks.
	 */
	private static String quoted(String json) {
		return "\"" + json.replace("\"", "\\\"") + "\"";
	}

	@Test
	void pingAnswersPong() throws Exception {
		HttpResponse<String> r = send("GET", "ping", null);
		assertEquals(200, r.statusCode());
		// The pong answer also carries an identity string starting DashboardGeneratorRest@.
		assertTrue(r.body().contains("\"pong\":\"OK\"") && r.body().contains("DashboardGeneratorRest@"), r.body());
	}

	@Test
	void generateFromInlineModuleGroupsChartsWithPredictiveFirst() throws Exception {
		GenerateDashboardResponse plain = generate("{\"sourceModule\":" + quoted(MODULE) + "}");
		assertEquals(SmartsStatus.OK, plain.getSmartsStatus());
		assertEquals(1, plain.getContents().size());
		assertEquals("Revenue", plain.getContents().get(0).getLabel());
		// Bar forms the main group, followed by KPI and Line.
		assertEquals(List.of(List.of("Bar"), List.of("KPI", "Line")), chartTypes(plain.getContents().get(0)));

		Container predictive = generate("{\"sourceModule\":" + quoted(MODULE) + ",\"includePredictiveCharts\":true}").getContents().get(0);
		assertTrue(predictive.getPredictive());
		// With predictive charts asked for, Forecast leads the main group before Bar.
		assertEquals(List.of(List.of("Forecast", "Bar"), List.of("KPI", "Line")), chartTypes(predictive));
	}

	@Test
	void includedAndExcludedChartTypesAreHonoured() throws Exception {
		// With Bar and KPI excluded, Column becomes the main chart and Line stays in the second
		// group.
		Container excluded = generate("{\"sourceModuleId\":\"sales\",\"excludedArtifacts\":[{\"ContentType\":\"CHART\",\"instances\":[\"Bar\",\"KPI\"]}]}")
				.getContents().get(0);
		assertEquals(List.of(List.of("Column"), List.of("Line")), chartTypes(excluded));
		// With only Pie and Line included, Pie is the main chart and Line follows it.
		Container included = generate("{\"sourceModuleId\":\"sales\",\"includedArtifacts\":[{\"ContentType\":\"CHART\",\"instances\":[\"Pie\",\"Line\"]}]}")
				.getContents().get(0);
		assertEquals(List.of(List.of("Pie"), List.of("Line")), chartTypes(included));
	}

	@Test
	void generateFromStoredModuleByIdAndByUri() throws Exception {
		GenerateDashboardResponse byId = generate("{\"sourceModuleId\":\"sales\"}");
		assertEquals(SmartsStatus.OK, byId.getSmartsStatus());
		assertEquals(List.of(List.of("Bar"), List.of("KPI", "Line")), chartTypes(byId.getContents().get(0)));
		// The module id sales in the URI's path finds the same stored module, so the contents must
		// match those found by id.
		GenerateDashboardResponse byUri = generate("{\"sourceModuleURI\":\"http://127.0.0.1/profiler/v3/modules/sales/tables\"}");
		assertEquals(byId.getContents(), byUri.getContents());
	}

	@Test
	void instanceContainersFollowThePrimaryOnesWithoutPredictiveCharts() throws Exception {
		// Inserts a second measure column, units, before month.
		String twoMeasures = MODULE.replace("{\"id\":\"month\"", "{\"id\":\"units\",\"usage\":\"measure\"},{\"id\":\"month\"");
		List<Container> containers = generate("{\"sourceModule\":" + quoted(twoMeasures) + ",\"includePredictiveCharts\":true,"
				+ "\"primaryTopicColumnId\":\"revenue\",\"secondaryTopicColumns\":[{\"id\":[\"region\"]}]}")
				.getContents();
		// The primary container comes first and is labelled Revenue; the instance container for
		// region is labelled with the raw column id.
		assertEquals(List.of("Revenue", "region"), containers.stream().map(Container::getLabel).collect(Collectors.toList()));
		// Though predictive charts were asked for, neither container holds a Forecast here.
		assertEquals(List.of(List.of("Bar"), List.of("KPI", "Line")), chartTypes(containers.get(0)));
		assertEquals(List.of(List.of("Bar"), List.of("Bar")), chartTypes(containers.get(1)));
	}

	@Test
	void optionsAnswerWithCorsHeaders() throws Exception {
		for (String path : List.of("ping", "generate")) {
			HttpResponse<String> r = send("OPTIONS", path, null);
			// Every path answers OPTIONS with 204, the allowed methods and a credentials header.
			assertEquals(204, r.statusCode());
			assertEquals("GET, POST, PUT, DELETE, OPTIONS, HEAD", r.headers().firstValue("Access-Control-Allow-Methods").orElse(null));
			assertEquals("true", r.headers().firstValue("Access-Control-Allow-Credentials").orElse(null));
		}
	}

	@Test
	void preflightAllowsTheCallingOrigin() throws Exception {
		// A preflight that carries an Origin header must get that same origin back as the allowed
		// origin.
		HttpRequest preflight = HttpRequest.newBuilder(URI.create(base + "generate")).header("Origin", "http://app.example:8080")
				.method("OPTIONS", HttpRequest.BodyPublishers.noBody()).build();
		HttpResponse<String> r = http.send(preflight, HttpResponse.BodyHandlers.ofString());
		assertEquals("http://app.example:8080", r.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
	}

	@Test
	void errorsComeBackAsStatuses() throws Exception {
		// A cut-off body, an unknown module id and a module without any measure each still give
		// HTTP 200, as generate checks, with a distinct status.
		assertEquals(SmartsStatus.JSON_ERROR_IN_INPUT, generate("{\"sourceModuleId\": ").getSmartsStatus());
		assertEquals(SmartsStatus.SMARTS_MODULE_NOT_FOUND, generate("{\"sourceModuleId\":\"nosuch\"}").getSmartsStatus());
		String noMeasure = "{\"datasets\":[{\"id\":\"d\",\"columns\":[{\"id\":\"a\",\"usage\":\"dimension\"},{\"id\":\"b\",\"usage\":\"dimension\"}]}]}";
		assertEquals(SmartsStatus.NO_MEASURE_NO_RESULTS, generate("{\"sourceModule\":" + quoted(noMeasure) + "}").getSmartsStatus());
	}

	@Test
	void factoryGivenOnlyTheConfigServesTheStoredModules() throws Exception {
		// releaseServer is called before and after the factory call; the instance kept in own is
		// then used directly, without HTTP, and still finds sales through the smarts.store.dir set
		// in start.
		DashboardGeneratorRest.releaseServer();
		DashboardGeneratorRest own = DashboardGeneratorRest.createDashboardGenerator(AbstractRestServer.defaultConfig());
		DashboardGeneratorRest.releaseServer();
		String answer = own.generateDashboard(new RequestContext(), "{\"sourceModuleId\":\"sales\"}");
		assertEquals(SmartsStatus.OK, GenerateDashboardResponse.fromJSON(answer).getSmartsStatus());
	}
}
