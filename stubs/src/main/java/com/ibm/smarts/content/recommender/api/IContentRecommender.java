package com.ibm.smarts.content.recommender.api;

import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.core.util.RequestContext;

import java.util.List;

/** Stand-in for the product's content recommender. */
public interface IContentRecommender {

	/** One IR per main topic: the topic alone, then with each related column. */
	List<IRContent> recommendIRs(AnalysisScope scope, RequestContext ctx);

	/** One IR per secondary topic of the scope: the topic with each column of the other kind. */
	List<IRContent> recommendInstanceIRs(AnalysisScope scope, RequestContext ctx);
}
