/*
 * Declares the setters that hand a normalizer a UIMA context and a logger; it declares no
 * normalization method.
 */
package com.ibm.talent.jfst.norm;

import org.apache.uima.UimaContext;
import org.apache.uima.util.Logger;

public interface FeatureNormalizer {
	
	final public static String COPYRIGHT = "\n\n(C) Copyright Northwind Labs 2003, 2013.\n\n";
	
	public void setUimaContext(UimaContext context);
	
	public void setLogger( Logger logger);

}
