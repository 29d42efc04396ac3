package com.ibm.smarts.visualization.recommender.exceptions;

/** Stand-in for the visualization recommender's failure to recommend. */
public class RecommendationException extends Exception {
	private static final long serialVersionUID = 1L;

	public RecommendationException(String message) {
		super(message);
	}
}
