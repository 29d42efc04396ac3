/*
 * Checked exception for classifier failures that wraps an underlying cause, with or without a
 * message.
 */
package com.ibm.smarts.generic.recommender.api.java.classifiers;

public class ClassifierException extends Exception {

	private static final long serialVersionUID = -387819356634422377L;

	public ClassifierException(Throwable cause) {
		super(cause);
	}

	public ClassifierException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	
}
