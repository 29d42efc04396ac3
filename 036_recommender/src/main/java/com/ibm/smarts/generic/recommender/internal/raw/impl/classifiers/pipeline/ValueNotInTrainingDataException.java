/*
 * Error type for an input value that a fitted transformer never saw in training;
 * OneHotEncoder.transformVector throws it for unknown categories.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.GenericTransformerException;

public class ValueNotInTrainingDataException extends GenericTransformerException {

	private static final long serialVersionUID = 5988083132166249393L;

	public ValueNotInTrainingDataException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ValueNotInTrainingDataException(String msg) {
		super(msg);
	}

}
