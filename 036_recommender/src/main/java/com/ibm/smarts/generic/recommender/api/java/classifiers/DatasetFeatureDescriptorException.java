package com.ibm.smarts.generic.recommender.api.java.classifiers;

/**
 * Checked exception for feature descriptor failures; its only constructor takes both a message and
 * the cause.
 */
public class DatasetFeatureDescriptorException extends Exception {

	
	private static final long serialVersionUID = -3576318238474776531L;

	public DatasetFeatureDescriptorException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
