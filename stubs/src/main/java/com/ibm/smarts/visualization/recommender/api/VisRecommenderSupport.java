package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;

import java.util.List;
import java.util.stream.Collectors;

/** Stand-in for the product's helper that lets learning code ask the visualization recommender. */
public class VisRecommenderSupport {
	private final IVisualizationRecommender recommender;

	public VisRecommenderSupport(IVisualizationRecommender recommender) {
		this.recommender = recommender;
	}

	/** The chart types the recommender offers for the columns, best first. */
	public List<String> recommendedChartTypes(RequestContext ctx, SmartsModule sm, List<String> columnIds) throws RecommendationException {
		return recommender.recommend(ctx, sm, ctx.productLocale, columnIds, new VisualizationParameters()).stream()
				.map(IRecommendedVisualization::getChartType).collect(Collectors.toList());
	}
}
