/*
 * Tests DashboardGenerator.processIrsToContainers with a fake recommender, BY_NAME, that charts
 * each combination as the type its last column names, so each IR's list of chart types alone
 * decides the output. ir builds an IR whose combinations pair the topic with each chart type. run
 * builds a context over the one-column MODULE and runs the generator with the prediction flag and
 * excluded types. groups reduces a container to its groups' chart types.
 */
package com.ibm.smarts.dashboard.generator.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.smarts.content.recommender.api.AnalysisScope;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.dashboard.generator.internal.DashboardGeneratorContext;
import com.ibm.smarts.dashboard.generator.schema.core.Container;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.api.IVisualizationRecommender;
import com.ibm.smarts.visualization.recommender.schema.RecommendedVisualization;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** How the generator packs an IR's charts into containers and groups. */
class DashboardGeneratorTest {

	/** Charts each combination as the type its last column names; a predictive chart is a Forecast. */
	private static final IVisualizationRecommender BY_NAME = (ctx, sm, locale, columns, params) -> List.of(
			new RecommendedVisualization(params.isPredictiveOnly() ? "Forecast" : columns.get(columns.size() - 1), List.of()));

	/**
	 * One dataset, d, with a single double measure column whose id is t and whose name is topic.
	 */
	private static final SmartsModule MODULE = new SmartsModule("m", List.of(new DatasetInfo("d",
			List.of(new ColumnInfo("t", "topic", "", "measure", "double")))));

	private static IRContent ir(String topic, String... chartTypes) {
		return new IRContent(topic, Arrays.stream(chartTypes).map(t -> new IRCombination(List.of(topic, t))).collect(Collectors.toList()));
	}

	private static List<Container> run(boolean predict, List<String> excluded, IRContent... irs) {
		DashboardGeneratorContext ctx = new DashboardGeneratorContext(null, BY_NAME, null,
				new AnalysisScope(MODULE, null, Locale.ENGLISH, List.of()), MODULE);
		return new DashboardGenerator(ctx).processIrsToContainers(List.of(irs), MODULE, BY_NAME, Locale.ENGLISH, predict, List.of(), excluded);
	}

	private static List<List<String>> groups(Container c) {
		return c.getGroups().stream().map(g -> g.getContents().stream().map(cc -> cc.getChart().getChartType())
				.collect(Collectors.toList())).collect(Collectors.toList());
	}

	@Test
	void firstChartThatIsNoKpiOrSingletonFillsTheMainGroup() {
		List<Container> containers = run(false, List.of(), ir("t", "KPI", "Bar", "Singleton", "Line"));
		assertEquals(1, containers.size());
		// KPI and Singleton are passed over when choosing the main chart, so Bar forms the first
		// group and the rest keep their order in the second.
		assertEquals(List.of(List.of("Bar"), List.of("KPI", "Singleton", "Line")), groups(containers.get(0)));
		// Topic t matches column id t, so the label is that column's name, topic; topic x matches
		// no column and stays x.
		assertEquals("topic", containers.get(0).getLabel());
		assertEquals("x", run(false, List.of(), ir("x", "Bar", "Line")).get(0).getLabel());
	}

	@Test
	void predictiveChartGoesFirstBesideTheMainChart() {
		Container c = run(true, List.of(), ir("t", "KPI", "Bar")).get(0);
		assertTrue(c.getPredictive());
		// With prediction on, the Forecast chart comes before Bar in the main group, and the
		// container is marked predictive.
		assertEquals(List.of(List.of("Forecast", "Bar"), List.of("KPI")), groups(c));
	}

	@Test
	void irsWithTooFewChartsOrNoMainChartGiveNoGroups() {
		// One chart gives no container, and excluding both types also gives none; KPI and
		// Singleton alone give a container without groups.
		assertEquals(List.of(), run(false, List.of(), ir("t", "Bar")));
		assertEquals(List.of(), run(false, List.of("Bar", "Line"), ir("t", "Bar", "Line")));
		Container onlyKpis = run(false, List.of(), ir("t", "KPI", "Singleton")).get(0);
		assertEquals(List.of(), onlyKpis.getGroups());
	}
}
