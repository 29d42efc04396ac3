package com.ibm.dltj.uima_annotator;

import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;

@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public interface Analyzer {
	public void init() throws ResourceInitializationException;

	public void process(final CAS cas) throws AnalysisEngineProcessException;

	/**
	 * Reset the analyzer such that the next document is treated as though it was
	 * the first processed document.
	 * 
	 * @throws ResourceInitializationException
	 * @throws ResourceConfigurationException
	 */
	public void reset() throws ResourceInitializationException,
			ResourceConfigurationException;

	public void destroy();

	/**
	 * Gives access to the configuration, type system, result specification and logging services
	 * the analyzer uses.
	 */
	public AnalyzerContext getContext();
}
