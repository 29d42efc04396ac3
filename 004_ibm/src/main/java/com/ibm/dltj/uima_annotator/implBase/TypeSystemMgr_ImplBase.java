/*
 * Subclasses set the type system first and then, in initTypeSystem, look up the codes of the types
 * and features they use. A mandatory name that is missing fails with RESOURCE_DATA_NOT_VALID,
 * which names it. An optional missing name yields 0, and subsumes treats 0 as matching nothing.
 */
package com.ibm.dltj.uima_annotator.implBase;

import com.ibm.dltj.uima_annotator.TypeSystemManager;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * Base of the type system managers: holds the type system and looks up type and feature codes.
 * A code of 0 means the name is not in the type system.
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public abstract class TypeSystemMgr_ImplBase implements TypeSystemManager {

	public static final boolean MANDATORY = true;
	public static final boolean OPTIONAL = false;

	protected TypeSystem mTypeSystem;
	protected LowLevelTypeSystem mLLTypeSystem;

	/**
	 * Must run before initTypeSystem and the code lookups, because they read mLLTypeSystem and
	 * would throw NullPointerException while it is still null.
	 */
	public void setTypeSystem(final TypeSystem typeSystem) {
		mTypeSystem = typeSystem;
		mLLTypeSystem = typeSystem.getLowLevelTypeSystem();
	}

	public abstract void initTypeSystem() throws AnalysisEngineProcessException;

	protected final int initTypeCode(final String typeName, final boolean mandatory)
			throws AnalysisEngineProcessException {
		final int code = mLLTypeSystem.ll_getCodeForTypeName(typeName);
		if (code <= 0) {
			if (mandatory) {
				throw new AnalysisEngineProcessException(
						AnalysisEngineProcessException.RESOURCE_DATA_NOT_VALID, new Object[]{typeName});
			}
			return 0;
		}
		return code;
	}

	protected final int initFeatureCode(final String featureName, final boolean mandatory)
			throws AnalysisEngineProcessException {
		final int code = mLLTypeSystem.ll_getCodeForFeatureName(featureName);
		if (code <= 0) {
			if (mandatory) {
				throw new AnalysisEngineProcessException(
						AnalysisEngineProcessException.RESOURCE_DATA_NOT_VALID, new Object[]{featureName});
			}
			return 0;
		}
		return code;
	}

	/**
	 * Any code of 0 or less, such as an optional name that was not found, makes the answer false
	 * without asking the type system.
	 */
	public final boolean subsumes(final int superType, final int subType) {
		return superType > 0 && subType > 0 && mLLTypeSystem.ll_subsumes(superType, subType);
	}
}
