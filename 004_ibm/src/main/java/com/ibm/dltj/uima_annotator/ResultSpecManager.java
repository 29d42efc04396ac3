/*
 * Works with the result specification against a type system: setters take both, readResultSpec
 * reads it with or without a language, and isResultSpecChanged reports whether it changed.
 */
package com.ibm.dltj.uima_annotator;

import com.ibm.dltj.uima_annotator.util.Language;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.TypeSystem;

@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public interface ResultSpecManager {

	public abstract boolean isResultSpecChanged();

	public abstract void readResultSpec();

	public abstract void readResultSpec(final Language language);

	public abstract void setResultSpecification(
			final ResultSpecification resultSpec);

	public abstract void setTypeSystem(final TypeSystem typeSystem);

}
