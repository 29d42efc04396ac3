/*
 * Round-trips the dashboard generation wire types through their own JSON writers and readers and
 * checks that the fields come back equal. The response test builds a bar chart inside a container,
 * serializes the whole response and parses it back in one expression, then compares the status and
 * the container list by value. The request test sets the artifacts and the predictive flag after
 * construction, so those setters are covered too, and it also checks that malformed JSON parses to
 * null rather than throwing.
 */
package com.ibm.smarts.dashboard.generator.schema.rest.v1.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.smarts.dashboard.generator.schema.core.Artifact;
import com.ibm.smarts.dashboard.generator.schema.core.ChartContent;
import com.ibm.smarts.dashboard.generator.schema.core.Container;
import com.ibm.smarts.dashboard.generator.schema.core.ContentGroup;
import com.ibm.smarts.dashboard.generator.schema.core.ContentType;
import com.ibm.smarts.dashboard.generator.schema.core.SmartsStatus;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.schema.RecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.List;

import org.junit.jupiter.api.Test;

/** What the wire types write reads back. */
class GenerateDashboardJsonTest {

	@Test
	void responseRoundTripKeepsStatusAndContainers() {
		// Two columns, one aggregated by AVG and one with a null aggregation, so the round trip
		// also covers a missing enum value.
		ChartContent chart = new ChartContent(new RecommendedVisualization("Bar",
				List.of(new VisColumn(List.of("revenue"), AggregationType.AVG), new VisColumn(List.of("region"), null))));
		// The assertion on the contents depends on Container, ContentGroup and ChartContent
		// comparing by value, since the parsed objects are new instances.
		Container container = new Container("Revenue", null, List.of(new ContentGroup(List.of(chart))), true);
		GenerateDashboardResponse back = GenerateDashboardResponse.fromJSON(new GenerateDashboardResponse(SmartsStatus.OK, List.of(container)).toJSON());
		assertEquals(SmartsStatus.OK, back.getSmartsStatus());
		assertEquals(List.of(container), back.getContents());
		// SmartsStatus has its own JSON form, checked here with a value other than OK.
		assertEquals(SmartsStatus.NO_MEASURE_NO_RESULTS, SmartsStatus.fromJSON(SmartsStatus.NO_MEASURE_NO_RESULTS.toJSON()));
	}

	@Test
	void requestRoundTripKeepsArtifactsAndSources() {
		// Only the source module id is given. The two nulls in the middle stay unset, and only the
		// id is checked after reading back.
		GenerateDashboardRequest request = new GenerateDashboardRequest("m1", null, null, "module");
		request.setIncludedArtifacts(List.of(new Artifact(ContentType.CHART, List.of("Pie"))));
		request.setIncludePredictiveCharts(true);
		GenerateDashboardRequest back = GenerateDashboardRequest.fromJSON(request.toJSON());
		assertEquals("m1", back.getSourceModuleId());
		assertEquals(ContentType.CHART, back.getIncludedArtifacts().get(0).getType());
		assertEquals(List.of("Pie"), back.getIncludedArtifacts().get(0).getInstances());
		assertEquals(true, back.isIncludePredictiveCharts());
		// Truncated input must yield null, so a parse failure here surfaces as a failed assertion
		// and not as an exception.
		assertNull(GenerateDashboardRequest.fromJSON("{not json"));
	}
}
