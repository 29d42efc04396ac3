package com.ibm.dltj.uima_annotator.util;

import com.ibm.langware.annotator.Copyright;

import java.util.HashMap;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * A utility that maintains multi-language type and feature filters.
 * <p/>
 * An annotator can make use of this utility with code such as this:
 * <p/>
 *
 * <pre>
 * _rsu = new ResultSpecificationUtil();
 * _rsu.setResultSpecification(aProcCtx.getResultSpecification());
 * _rsu.setTypeSystem(aCAS.getTypeSystem());
 * </pre>
 */
@Copyright("\n" //
		+ "\n" //
		+ "(C) Copyright Sample Vendor 2006, 2012.\n" //
		+ "\n")
public class ResultSpecificationUtil {

	/**
	 * The result specification used to filter out unwanted elements.
	 *
	 * @see #_map
	 */
	private ResultSpecification _resultSpecification;

	/**
	 * Low-level type system representation of the type manager.
	 */
	private LowLevelTypeSystem _llTypeSystem;

	/**
	 * Hash map that maps a language ID to a {@link HashMap} (sub-tower-map). A
	 * sub-tower-map maps a string object to a boolean value (which is wrapped in a
	 * {@link Boolean}) to indicate whether the requested string fits to the
	 * language ID or not (e.g. whether the according type is valid for the
	 * language ID).
	 * <p>
	 * The outer map selects the inner map of a language; the inner map caches
	 * the results per type or feature name.
	 * </p>
	 */
	private final HashMap<String, HashMap<String, Boolean>> _map;

	/**
	 * Initializes the sub-tower-map.
	 *
	 * @see #_map
	 */
	public ResultSpecificationUtil() {
		// The outer key is the language; the inner map caches true or false per type or feature
		// name. Type and feature names share one inner map.
		_map = new HashMap<String, HashMap<String, Boolean>>();
	}

	/**
	 * Sets the type-system.
	 * <p/>
	 * Sets the type system and obtains its low-level type system. The
	 * sub-tower-map is cleared.
	 *
	 * @param aTypeSystem
	 *          The type system.
	 *
	 * @see #_map
	 */
	public void setTypeSystem(final TypeSystem aTypeSystem) {
		// Cached answers depend on the type codes, so they must be dropped when the type system
		// changes.
		_llTypeSystem = aTypeSystem.getLowLevelTypeSystem();
		_map.clear();
	}

	/**
	 * Set which result specification to use.
	 * <p/>
	 * Set which result specification to use and clear the sub-tower-map.
	 *
	 * @param aResultSpecification
	 *          The result specification.
	 *
	 * @see #_resultSpecification
	 * @see #_map
	 */
	public void setResultSpecification(final ResultSpecification aResultSpecification) {
		_resultSpecification = aResultSpecification;
		// Cached answers also depend on the result specification.
		_map.clear();
	}

	/**
	 * Check if the type is part of the requested output.
	 * <p/>
	 * Checks whether the input string is part of the requested output, selected by
	 * the input string. Internally the request is forwarded to
	 * {@link #isRequiredType(String, String)}.
	 *
	 * @param aTypeName
	 *          The type name as string.
	 *
	 * @see #isRequiredType(String, String)
	 * @see #isRequiredFeature(String)
	 *
	 * @return <code>true</code> whether the input string is sure to be part of the
	 *         requested output. <br>
	 *         <code>false</code> whether the input string is not in the requested
	 *         output <b>or</b> the string is wrongly specified.
	 */
	public boolean isRequiredType(final String aTypeName) {
		return isRequiredType(null, aTypeName);
	}

	/**
	 * Check if the type is part of the requested output.
	 * <p/>
	 * Checks whether the input string is part of the requested output, selected by
	 * the input string {@code aTypeName}.
	 *
	 * @param aLanguage
	 *          The language code as ISO-639.
	 * @param aTypeName
	 *          The type name as string.
	 *
	 * @see #isRequiredType(String)
	 * @see #isRequiredFeature(String, String)
	 *
	 * @return <code>true</code> whether the input string is sure to be part of the
	 *         requested output. <br>
	 *         <code>false</code> whether the input string is not in the requested
	 *         output <b>or</b> the string is wrongly specified.
	 */
	public boolean isRequiredType(String aLanguage, final String aTypeName) {
		// A null or empty language becomes "x-unspecified". That string serves both as the cache
		// key and as the switch to the language-independent containsType. Passing "x-unspecified"
		// explicitly takes the same path.
		if ((null == aLanguage) || (0 == aLanguage.length())) {
			aLanguage = "x-unspecified";
		}
		final HashMap<String, Boolean> tmpHashMap = getLanguageSpecificSettings(aLanguage);
		Boolean tmpBoolean = tmpHashMap.get(aTypeName);
		if (null == tmpBoolean) {
			tmpBoolean = Boolean.FALSE;
			// A code that is not positive means the name is unknown. It is cached as false without
			// asking the result specification, so a misspelled name reads as not required. Both
			// setters must have been called before the first cache miss, or a NullPointerException
			// follows.
			if (_llTypeSystem.ll_getCodeForTypeName(aTypeName) > 0) {
				if (aLanguage.equals("x-unspecified")) {
					tmpBoolean = Boolean.valueOf(_resultSpecification.containsType(aTypeName));
				} else {
					tmpBoolean = Boolean.valueOf(_resultSpecification
					    .containsType(aTypeName, aLanguage));
				}
			}
			// Negative answers are cached too, so repeated queries never reach the type system or
			// result specification again until a setter clears the map.
			tmpHashMap.put(aTypeName, tmpBoolean);
		}
		return tmpBoolean.booleanValue();
	}

	/**
	 * Check if the feature is part of the requested output.
	 * <p/>
	 * Checks whether the input string {@code aFeatureName} is part of the
	 * requested output.
	 *
	 * @param aFeatureName
	 *          The feature name as string.
	 *
	 * @see #isRequiredType(String)
	 * @see #isRequiredFeature(String, String)
	 *
	 * @return <code>true</code> whether the input string is sure to be part of the
	 *         requested output. <br>
	 *         <code>false</code> whether the input string is not requested or
	 *         because the string is wrongly specified.
	 */
	public boolean isRequiredFeature(final String aFeatureName) {
		return isRequiredFeature(null, aFeatureName);
	}

	/**
	 * Check if the feature is part of the requested output.
	 * <p/>
	 * Checks whether the input string {@code aFeatureName} is part of the
	 * requested output, selected by the input string {@code aFeatureName}.
	 *
	 * @param aLanguage
	 *          The language code as ISO-639.
	 * @param aFeatureName
	 *          The feature name as string.
	 *
	 * @see #isRequiredType(String)
	 * @see #isRequiredFeature(String, String)
	 *
	 * @return <code>true</code> whether the input string is sure to be part of the
	 *         requested output. <br>
	 *         <code>false</code> whether the input string is not requested or
	 *         because the string is wrongly specified.
	 */
	public boolean isRequiredFeature(String aLanguage, final String aFeatureName) {
		if ((null == aLanguage) || (0 == aLanguage.length())) {
			aLanguage = "x-unspecified";
		}
		final HashMap<String, Boolean> tmpHashMap = getLanguageSpecificSettings(aLanguage);
		Boolean tmpBoolean = tmpHashMap.get(aFeatureName);
		if (null == tmpBoolean) {
			tmpBoolean = Boolean.FALSE;
			// Same scheme as isRequiredType, using feature codes.
			if (_llTypeSystem.ll_getCodeForFeatureName(aFeatureName) > 0) {
				if (aLanguage.equals("x-unspecified")) {
					tmpBoolean = Boolean.valueOf(_resultSpecification
					    .containsFeature(aFeatureName));
				} else {
					tmpBoolean = Boolean.valueOf(_resultSpecification.containsFeature(
					    aFeatureName, aLanguage));
				}
			}
			tmpHashMap.put(aFeatureName, tmpBoolean);
		}
		return tmpBoolean.booleanValue();
	}

	/**
	 * Get lang sensitive filter rules.
	 * <p/>
	 * Each language has a private map that contains the important rules for this
	 * language. Sometimes languages may not be defined, therefore an empty map is
	 * created and added to the internal data structure to be complete.
	 */
	private HashMap<String, Boolean> getLanguageSpecificSettings(final String aLanguage) {
		// Inner maps are created on first use and removed only when a setter clears _map.
		HashMap<String, Boolean> tmpHashMap = _map.get(aLanguage);
		if (null == tmpHashMap) {
			tmpHashMap = new HashMap<String, Boolean>();
			_map.put(aLanguage, tmpHashMap);
		}
		return tmpHashMap;
	}
}
