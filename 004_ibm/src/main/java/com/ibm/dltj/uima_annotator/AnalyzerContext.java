/*
 * Gathers what an analyzer needs while it runs: setters accept the CAS type system and the result
 * specification, and getters hand out the configuration, type-system and result-specification
 * managers plus the UIMA context. A family of logging methods reports messages, either from a
 * resource bundle by message id or as plain text.
 */
package com.ibm.dltj.uima_annotator;

import com.ibm.langware.annotator.Copyright;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.util.Level;

/**
 * Context object for the analyzer.
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public interface AnalyzerContext {

	/**
	 * Accept the type system.
	 * 
	 * @param typeSystem
	 *            CAS type system.
	 * @throws AnalysisEngineProcessException
	 */
	public abstract void setTypeSystem(TypeSystem typeSystem)
			throws AnalysisEngineProcessException;

	/**
	 * Accept the result specification.
	 * 
	 * @param resultSpec
	 *            CAS feature structure result specifications.
	 */
	public abstract void setResultSpec(ResultSpecification resultSpec);

	public abstract ConfigurationManager getConfigurationManager();

	public abstract TypeSystemManager getTypeSystemManager();

	public abstract UimaContext getUimaContext();

	public abstract ResultSpecManager getResultSpecManager();

	public abstract boolean isTraceEnabled();

	/**
	 * The message overloads take a resource bundle name, a message id and a document id, then zero
	 * to three extra arguments, or an array of them for longer argument lists.
	 */
	public abstract void logMsg(Level level, String bundle, String msgID,
			String docID);

	public abstract void logMsg(Level level, String bundle, String msgID,
			String docID, Object arg1);

	public abstract void logMsg(Level level, String bundle, String msgID,
			String docID, Object arg1, Object arg2);

	public abstract void logMsg(Level level, String bundle, String msgID,
			String docID, Object arg1, Object arg2, Object arg3);

	public abstract void logMsg(Level level, String bundle, String msgID,
			String docID, Object[] args);

	/**
	 * Unlike logError, this form names a bundle and message id for the text that goes with the
	 * exception, and ties it to a document id.
	 */
	public abstract void logErrorMsg(Level level, String bundle, String msgID,
			String docID, Exception ex);

	public abstract void logError(Level level, String context, Exception ex);

	public abstract void log(Level level, String msg);
}
