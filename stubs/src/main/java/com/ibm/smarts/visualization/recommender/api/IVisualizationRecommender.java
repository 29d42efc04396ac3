package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;

import java.util.List;
import java.util.Locale;

/** Stand-in for the product's visualization recommender. */
public interface IVisualizationRecommender {

	/** The charts for the columns, best first. */
	List<IRecommendedVisualization> recommend(RequestContext ctx, SmartsModule sm, Locale locale, List<String> columnIds,
			VisualizationParameters params) throws RecommendationException;
}
