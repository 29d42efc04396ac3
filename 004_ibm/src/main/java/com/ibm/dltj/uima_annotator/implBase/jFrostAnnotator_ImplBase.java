/*
 * Keeps one Analyzer, which the subclass makes in initialize and which is then initialized. Later
 * calls pass the type system and result specification to the analyzer's context, reconfigure
 * resets it, process hands it each CAS and destroy releases it. Every method after initialize uses
 * mAnalyzer, so initialize has to run first.
 */
package com.ibm.dltj.uima_annotator.implBase;

import com.ibm.dltj.uima_annotator.Analyzer;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * Base of the annotators jFrostAnnotator delegates to: makes one Analyzer and forwards the
 * annotator calls to it and its context.
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public abstract class jFrostAnnotator_ImplBase {

	protected Analyzer mAnalyzer;

	public void initialize(final UimaContext aContext) throws ResourceInitializationException {
		// init runs immediately after the subclass builds the analyzer from the context, before
		// any type system or CAS reaches it.
		mAnalyzer = getNewAnalyzerInstance(aContext);
		mAnalyzer.init();
	}

	public void typeSystemInit(final TypeSystem aTypeSystem) throws AnalysisEngineProcessException {
		mAnalyzer.getContext().setTypeSystem(aTypeSystem);
	}

	public void reconfigure() throws ResourceConfigurationException, ResourceInitializationException {
		// Resets the existing analyzer instead of building a new one, so mAnalyzer stays the same
		// object.
		mAnalyzer.reset();
	}

	public void setResultSpecification(final ResultSpecification aResultSpec) {
		mAnalyzer.getContext().setResultSpec(aResultSpec);
	}

	public void process(final CAS aCAS) throws AnalysisEngineProcessException {
		mAnalyzer.process(aCAS);
	}

	public void destroy() {
		mAnalyzer.destroy();
	}

	protected abstract Analyzer getNewAnalyzerInstance(UimaContext aContext)
			throws ResourceInitializationException;
}
