/*
 * Declares reading of configuration values, with failure reported as an initialization error, and
 * getters for the jFrost data specification string and capability matrix.
 */
package com.ibm.dltj.uima_annotator;

import com.ibm.dltj.CapMatrix;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.resource.ResourceInitializationException;

@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public interface ConfigurationManager {
	public abstract void readConfigValues() throws ResourceInitializationException;

	public abstract String getjFrostDataSpec();

	public abstract CapMatrix getjFrostCapabilityMatrix();
}
