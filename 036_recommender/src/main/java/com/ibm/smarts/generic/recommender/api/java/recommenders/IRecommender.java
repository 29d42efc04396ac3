/*
 * Contract for user-item recommenders: predict one user's score for one item, and return a user's
 * top n recommendations, optionally limited to an inclusion list of item ids.
 */
package com.ibm.smarts.generic.recommender.api.java.recommenders;

import java.util.List;

public interface IRecommender {
	
	/****************** Prediction functions ************************/
	
	double predict(String user, String item) throws RecommenderException;

	
	/****************** Recommendation functions ************************/
	
	public List<Recommendation> recommendTopN(String user, int n) throws RecommenderException;
	
	public List<Recommendation> recommendTopN(String user, int n, List<String> inclusionList) throws RecommenderException;

	
}
