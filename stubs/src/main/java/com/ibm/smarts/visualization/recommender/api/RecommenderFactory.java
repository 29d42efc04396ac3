package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.fields.recommender.core.InterestingFieldsRecommenderImpl;
import com.ibm.smarts.system.KnowledgeDiscoveryService;
import com.ibm.smarts.visualization.recommender.exceptions.InitializationException;
import com.ibm.smarts.visualization.recommender.internal.VisualizationRecommender;

import java.util.Properties;

/** Stand-in for the product's visualization recommender factory. */
public final class RecommenderFactory {
	private RecommenderFactory() {
	}

	public static IVisualizationRecommender createVisualizationRecommender(Properties config, InterestingFieldsRecommenderImpl fields)
			throws InitializationException {
		return new VisualizationRecommender(fields);
	}

	/** On a fields recommender of its own. */
	public static IVisualizationRecommender createVisualizationRecommender(Properties config) throws InitializationException {
		return createVisualizationRecommender(config, new InterestingFieldsRecommenderImpl(new KnowledgeDiscoveryService()));
	}
}
