package com.ibm.smarts.ir.visualizer;

import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.RecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the product's IR visualizer: the best chart for each combination of an IR whose
 * type is among the included ones (if any are named) and not among the excluded ones, with the
 * topics' aggregation overrides applied. A combination with no such chart gets none.
 */
public final class IRVisualizerUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(IRVisualizerUtil.class);

	private IRVisualizerUtil() {
	}

	public static Map<IRCombination, IRecommendedVisualization> generate(IRVisualizerUtilParams p) {
		Map<IRCombination, IRecommendedVisualization> charts = new LinkedHashMap<>();
		for (IRCombination combination : p.ir.getCombinations()) {
			try {
				p.recommender.recommend(null, p.smartsModule, p.locale, combination.getColumnIds(), new VisualizationParameters())
						.stream().filter(v -> allowed(v.getChartType(), p)).findFirst()
						.ifPresent(v -> charts.put(combination, withAggregations(v, p)));
			} catch (RecommendationException e) {
				LOGGER.warn("No chart for {}: {}", combination, e.getMessage());
			}
		}
		return charts;
	}

	private static boolean allowed(String chartType, IRVisualizerUtilParams p) {
		boolean included = p.includedChartTypes == null || p.includedChartTypes.isEmpty()
				|| p.includedChartTypes.stream().anyMatch(chartType::equalsIgnoreCase);
		boolean excluded = p.excludedChartTypes != null && p.excludedChartTypes.stream().anyMatch(chartType::equalsIgnoreCase);
		return included && !excluded;
	}

	private static IRecommendedVisualization withAggregations(IRecommendedVisualization v, IRVisualizerUtilParams p) {
		if (p.aggregations == null || p.aggregations.isEmpty()) {
			return v;
		}
		List<VisColumn> columns = v.getColumns().stream()
				.map(c -> c.getId().size() == 1 && p.aggregations.containsKey(c.getId().get(0))
						? new VisColumn(c.getId(), p.aggregations.get(c.getId().get(0))) : c)
				.collect(Collectors.toList());
		return new RecommendedVisualization(v.getChartType(), columns);
	}
}
