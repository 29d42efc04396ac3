package com.ibm.talent.jfst.norm;

import org.apache.uima.UimaContext;
import org.apache.uima.util.Logger;

/**
 * Fields stay null until NormalizerClassResolver calls the setters right after creating an
 * instance, so subclasses implement only normalize.
 */
public abstract class AbstractStringNormalizer implements FeatureNormalizer {
	
	static String getCopyright() {
		return "\n\n(C) Copyright Northwind Labs 2006, 2013.\n\n";
	}
	
	/**
	 * @uml.property  name="uimaContext"
	 */
	protected UimaContext uimaContext;
	/**
	 * @uml.property  name="logger"
	 */
	protected Logger logger;
	
	public void setUimaContext(UimaContext context) {
		this.uimaContext = context;
	}
	
	public void setLogger( Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * carry out the normalization
	 * 
	 * @param inputValue input value, to be normalized
	 * @param params      additional info from the FST
	 * @return normalized value
	 */
	public abstract String normalize(String inputValue, String[] params ) throws JFSTNormalizerException;

}
