/*
 * Declares a yes/no test on a CAS, used to decide whether a conditional flow stage runs its child
 * stages.
 */
package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;

@Copyright( "\n\n(C) Copyright Sample Vendor Ltd. 2006, 2012.\n\n" )
public interface IFlowCondition {

	public abstract boolean testCondition( CAS cas )
			throws AnalysisEngineProcessException;

}
