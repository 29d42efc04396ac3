/*
 * Checked exception for dataset failures, built from a message and optionally an underlying cause.
 */
package com.ibm.smarts.generic.recommender.api.java.classifiers;

public class DatasetException extends Exception {

	
	private static final long serialVersionUID = 1L;

	public DatasetException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DatasetException(String msg) {
		super(msg);
	}

}
