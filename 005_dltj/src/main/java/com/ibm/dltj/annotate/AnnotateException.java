package com.ibm.dltj.annotate;

import com.ibm.dltj.DLTException;

/**
 * An exception arising from an inconsistent AnnotateContext.
 *
 */

public class AnnotateException extends DLTException {

	private static final long serialVersionUID = 1L;

	/**
	 * The copyright notice.
	 */
	public static String getCopyright() {
		return 
			"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	}

	/**
	 * Creates a new AnnotateException with no explanation.
	 */
	public AnnotateException() {
		// Leaves the message null; annotateFeature in FeatureStructureGloss throws this form when
		// the feature name is null.
		super();
	}

	/**
	 * Creates a new AnnotateException with an explanation.
	 * @param s an explanation of the exception
	 */
	public AnnotateException(String s) {
		super(s);
	}
	
}
