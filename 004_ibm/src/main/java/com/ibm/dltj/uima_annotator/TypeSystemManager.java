/*
 * Holds a CAS type system passed to setTypeSystem; initTypeSystem does the type-system setup and
 * may fail with a processing error.
 */
package com.ibm.dltj.uima_annotator;

import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.TypeSystem;

@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public interface TypeSystemManager {

	public abstract void setTypeSystem(final TypeSystem typeSystem);

	public abstract void initTypeSystem() throws AnalysisEngineProcessException;

}
