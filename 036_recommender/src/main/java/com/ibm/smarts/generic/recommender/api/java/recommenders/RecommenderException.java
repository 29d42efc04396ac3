package com.ibm.smarts.generic.recommender.api.java.recommenders;

/**
 * Checked exception for recommender failures, built either from a text description or by wrapping
 * another exception.
 */
public class RecommenderException extends Exception {
	
	private static final long serialVersionUID = 8498122254605738814L;

	public RecommenderException(String description){
		super(description);
	}
	
	public RecommenderException(Exception reason){
		super(reason);
	}
}
