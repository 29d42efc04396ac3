package com.ibm.smarts.visualization.recommender.exceptions;

/** Stand-in for the visualization recommender's failure to start. */
public class InitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}
}
