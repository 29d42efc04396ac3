package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.content.recommender.internal.ContentRecommender;
import com.ibm.smarts.fields.recommender.core.InterestingFieldsRecommenderImpl;
import com.ibm.smarts.system.KnowledgeDiscoveryService;

/** Stand-in for the product's content recommender factory. */
public final class ContentRecommenderFactory {
	private ContentRecommenderFactory() {
	}

	public static IContentRecommender getContentRecommender(KnowledgeDiscoveryService kds) {
		return new ContentRecommender(new InterestingFieldsRecommenderImpl(kds));
	}
}
