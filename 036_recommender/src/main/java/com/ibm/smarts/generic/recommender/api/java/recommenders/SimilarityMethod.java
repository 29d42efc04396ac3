package com.ibm.smarts.generic.recommender.api.java.recommenders;

/**
 * Similarity measures that can be named: cosine similarity and Euclidean distance.
 */
public enum SimilarityMethod {
	COSINE_SIMILARITY,
	EUCLIDEAN_DISTANCE
}
