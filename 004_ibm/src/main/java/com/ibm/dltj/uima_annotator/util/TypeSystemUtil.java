package com.ibm.dltj.uima_annotator.util;

import com.ibm.dltj.util.IntArray;
import com.ibm.langware.annotator.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * Utility class for dealing with UIMA type systems.
 * <p/>
 * <p/>
 * In many analysis engines, there is a need to initialize these data structures
 * in a standard manner; this utility provides reusable code to do this.
 * <p/>
 * <p/>
 * In typical useage, there will be calls to create and initialize an instance
 * of this class, passing a reference to the type systems {@link LowLevelTypeSystem} in the constructor.
 * <p/>
 * <p/>
 * The types of interest to the particular analysis engine are specified (as
 * names) in calls to get {@link #getTypeCode(String, boolean) the type code}
 * and {@link #getFeatureCode(String, boolean) feature code}.
 * </p>
 */
@Copyright("\n" //
		+ "\n" //
		+ "(C) Copyright Sample Vendor 2006, 2012.\n" //
		+ "\n")
public class TypeSystemUtil {

	private final LowLevelTypeSystem _llTypeSystem;

	private final int _typeCodeSize;

	/**
	 * Constructor.
	 * <p/>
	 *
	 * @param aTypeSystem The TypeSystem
	 */
	public TypeSystemUtil(final TypeSystem aTypeSystem) {
		this(aTypeSystem.getLowLevelTypeSystem());
	}

	/**
	 * Constructor.
	 * <p/>
	 *
	 * @param aLowLevelTypeSystem The LowLevelTypeSystem
	 */
	public TypeSystemUtil(final LowLevelTypeSystem aLowLevelTypeSystem) {
		// The assert runs only with -ea. Without it, a null argument fails with
		// NullPointerException on the next line.
		assert (aLowLevelTypeSystem != null);
		_llTypeSystem = aLowLevelTypeSystem;
		// Codes are probed upward from 1 until the first invalid one, which assumes valid codes
		// are contiguous. With valid codes 1..40, _typeCodeSize is 41. It is computed once, so the
		// type system must not grow afterwards.
		int i = 1;
		while (_llTypeSystem.ll_isValidTypeCode(i)) {
			i++;
		}
		_typeCodeSize = i;
	}

	/**
	 * Returns a type code for a given type.
	 *
	 * <b>Note:</b> Without a type system an exception is thrown even if
	 * the type is not required.
	 * <p/>
	 *
	 * @param aTypeName The full name of the type.
	 * @param aRequired Whether the type is required.
	 * @return the type code, or -1 if the type is not found and not required.
	 * @throws AnalysisEngineProcessException if a required type is not found.
	 */
	public final int getTypeCode(final String aTypeName,
			final boolean aRequired) throws AnalysisEngineProcessException {
		if (_llTypeSystem != null) {
			final int result = _llTypeSystem.ll_getCodeForTypeName(aTypeName);
			// A code that is not positive means the name is unknown.
			if (result > 0) {
				return result; /* if greater than zero, it is a valid type */
			}
			if (!aRequired) {
				return -1;
			}
		}
		throw new AnalysisEngineProcessException(
				"annotator_ex_type_not_found", new Object[]{
						TypeSystemUtil.class.getName(), aTypeName});
	}

	/**
	 * Get the feature code corresponding to a feature name.
	 *
	 * @param aFeatureName A feature name.
	 * @param aRequired    Whether the type is required, see {@link #getTypeCode(String, boolean)}.
	 * @return the feature code, or -1 if the feature is not found (and
	 *         <code>aRequired</code> is <code>false</code>)
	 * @throws AnalysisEngineProcessException if a required feature is not found.
	 */
	public final int getFeatureCode(final String aFeatureName,
			final boolean aRequired) throws AnalysisEngineProcessException {
		if (_llTypeSystem != null) {
			final int result = _llTypeSystem
					.ll_getCodeForFeatureName(aFeatureName);
			if (result > 0) {
				return result;
			}
			if (!aRequired) {
				return -1;
			}
		}
		throw new AnalysisEngineProcessException(
				"annotator_ex_feature_not_found", new Object[]{getClass(),
						aFeatureName});
	}

	/**
	 * Test if a type subsumes another type.
	 * <p/>
	 *
	 * @param aTypeCode The type code we that perhaps subsumes the second.
	 * @param aOtherTypeCode   The type code we check whether it is subsumed by the first.
	 * @return <code>true</code> if the {@code aTypeCode} subsumes {@code
	 *         aOtherTypeCode}.
	 */
	public boolean subsumes(final int aTypeCode, final int aOtherTypeCode) {
		return _llTypeSystem.ll_subsumes(aTypeCode, aOtherTypeCode);
	}

	/**
	 * Get the most specific type that subsumes all the argument types. We do this by simply searching
	 * for all the types that are also subtypes of the annotation (declared using
	 * {@link #getTypeCode(String, boolean) via getTypeCode("uima.tcas.Annotation", true) }) type.
	 * <p/>
	 *
	 * @param aTypeCodeArray The type codes
	 * @return the most specific supertype of all the types
	 * @throws AnalysisEngineProcessException The method needs the {@code Annotation} type that
	 *                                        is missing, or no common annotation supertype exists.
	 */
	public int getSuperAnnotationTypeCode(final int[] aTypeCodeArray)
			throws AnalysisEngineProcessException {
		// The search starts at the Annotation type and returns -1 if any code lies outside it. For
		// example, two types whose nearest common parent is X give X. An empty array is covered
		// everywhere, so the descent follows first subtypes down to a leaf.
		int returnValue = getCommonSuperTypeCode(
				getTypeCode("uima.tcas.Annotation", true), aTypeCodeArray);
		if (returnValue == -1) {
			final StringBuilder typeList = new StringBuilder();
			for (final int typeCode : aTypeCodeArray) {
				// Each name is followed by a comma, for example "a.B,c.D,".
				typeList.append(_llTypeSystem.ll_getTypeForCode(typeCode).getName());
				typeList.append(',');
			}
			final String message = "annotator_ex_type_not_found";
			final Object[] messageArgument = new Object[]{
					getClass().getName(), typeList.toString()};
			throw new AnalysisEngineProcessException(message, messageArgument);
		}
		return returnValue;
	}

	/**
	 * A recursive method to do a depth-first search of annotation types until a
	 * specific type is found.
	 * <p/>
	 *
	 * @param aTypeCode  The root type code.
	 * @param aTypeCodes The type codes we want identified.
	 * @return The most specific type code below the root that subsumes all given
	 *         type codes, or -1 if the root does not subsume them all.
	 */
	private int getCommonSuperTypeCode(final int aTypeCode, final int[] aTypeCodes) {
		// Subsumption includes the type itself, so the array [X] resolves to X: X covers X, and
		// none of X's subtypes do.
		final int[] typeCodesSubsumedByTypeCode = ll_getSubsumedTypes(aTypeCode);
		for (int typeCode : aTypeCodes) {
			boolean subsumed = false;
			for (int subsumedCode : typeCodesSubsumedByTypeCode) {
				if (typeCode == subsumedCode) {
					subsumed = true;
					break;
				}
			}
			if (!subsumed) {
				return -1;
			}
		}
		// In a single-parent tree the subtypes of one type are disjoint. So at most one child can
		// cover a non-empty set, and the first hit is the only one.
		final int[] directSubtypeCodes = ll_getDirectSubtypes(aTypeCode);
		for (int subtypeCode : directSubtypeCodes) {
			int commonSuperTypeCode = getCommonSuperTypeCode(subtypeCode, aTypeCodes);
			if (commonSuperTypeCode != -1) {
				return commonSuperTypeCode;
			}
		}
		return aTypeCode;
	}

	/**
	 * Returns an array of type codes that are all types that are subsumed by a
	 * given type code. All valid type codes are checked one by one.
	 * <p/>
	 *
	 * @param aTypeCode The root type code from which to start.
	 * @return Return an integer array of all the subsumed types.
	 */
	private int[] ll_getSubsumedTypes(final int aTypeCode) {
		final IntArray resultList = new IntArray();
		// Every call scans all codes 1 to _typeCodeSize - 1, so each level of the recursion costs
		// a full pass.
		for (int i = 1; i < _typeCodeSize; i++) {
			assert (_llTypeSystem.ll_isValidTypeCode(i));
			if (_llTypeSystem.ll_subsumes(aTypeCode, i)) {
				resultList.add(i);
			}
		}
		return resultList.toArray();
	}

	/**
	 * Get only the direct subtypes of the type.
	 * <p/>
	 *
	 * @param aTypeCode The root type code from which to start.
	 * @return Return an integer array of all the direct subtypes.
	 */
	private int[] ll_getDirectSubtypes(final int aTypeCode) {
		final IntArray resultList = new IntArray();
		for (int i = 1; i < _typeCodeSize; i++) {
			assert (_llTypeSystem.ll_isValidTypeCode(i));
			if (aTypeCode == _llTypeSystem.ll_getParentType(i)) {
				resultList.add(i);
			}
		}
		return resultList.toArray();
	}

	/**
	 * Returns the number of type codes that can be looked up.
	 *
	 * @return one more than the highest valid type code.
	 */
	public int getTypesCount() {
		// Use this as the array length for tables indexed by type code, such as the result of
		// getTypeMap.
		return _typeCodeSize;

	}

	/**
	 * Returns true if the type given by <code>aTypeName</code> encloses the
	 * <code>aSubType</code>, that means the
	 * <code>aSubType</code> is also an instance of the parent type.
	 *
	 * @param aTypeName The name of the possible parent type.
	 * @param aSubType  The (sub) type to check.
	 * @return <code>true</code> iff the parent is in fact a parent
	 * type of the given subtype.
	 */
	public boolean isSubType(final String aTypeName, final Type aSubType) {
		return isSubType(_llTypeSystem.ll_getCodeForTypeName(aTypeName), _llTypeSystem
		    .ll_getCodeForType(aSubType), true);
	}

	/**
	 * Returns true if the type given by <code>aTypeName</code> encloses the
	 * <code>aSubType</code>, that means the
	 * <code>aSubType</code> is also an instance of the parent type.
	 *
	 * @param aTypeName        The name of the possible parent type.
	 * @param aSubType         The (sub) type to check.
	 * @param aAcceptEqualType Whether the subType and the type may be equal.
	 * @return <code>true</code> iff the parent is in fact a parent
	 * type of the given subtype.
	 */
	public boolean isSubType(final String aTypeName, final Type aSubType,
			final boolean aAcceptEqualType) {
		return isSubType(_llTypeSystem.ll_getCodeForTypeName(aTypeName), _llTypeSystem
		    .ll_getCodeForType(aSubType), aAcceptEqualType);
	}

	/**
	 * Returns <code>true</code> if the <code>aType</code>
	 * <p> *enclosed* the <code>aSubType</code>, that means the <code>aSubType</code>
	 * is also an instance of the parent
	 * types. Note that the <i>is subtype</i> relation is <b>not</b> an <i>is proper
	 * subtype</i> relation, i.e. a type is subtype of itself.
	 *
	 * @param aType    The (parent) type.
	 * @param aSubType The (sub) type to check.
	 * @return <code>true</code> iff the parent is in fact a parent type of the
	 * given subtype.
	 */
	public boolean isSubType(final Type aType, final Type aSubType) {
		return isSubType(_llTypeSystem.ll_getCodeForType(aType), _llTypeSystem
		    .ll_getCodeForType(aSubType), true);
	}

	/**
	 * Returns <code>true</code> if the <code>aType</code>
	 * <p> *enclosed* the <code>aSubType</code>, that means the <code>aSubType</code>
	 * is also an instance of the parent
	 * types. Note that the <i>is subtype</i> relation can be configured to be an <i>is
	 * proper subtype</i> relation, i.e. a type is not a subtype of itself.
	 * If <code>aType</code> is <code>null</code>, the answer is <code>false</code>.
	 *
	 * @param aType            The (parent) type.
	 * @param aSubType         The (sub) type to check.
	 * @param aAcceptEqualType Whether the subType and the type may be equal.
	 * @return <code>true</code> iff the parent is in fact a parent type of the
	 * given subtype.
	 */
	public boolean isSubType(final Type aType, final Type aSubType,
			final boolean aAcceptEqualType) {
		// Only the parent is checked for null; the subtype goes straight to the lookup.
		if (aType == null) {
			return false;
		}
		return isSubType(_llTypeSystem.ll_getCodeForType(aType), _llTypeSystem
		    .ll_getCodeForType(aSubType), aAcceptEqualType);
	}

	/**
	 * Returns <code>true</code> if the type given by <code>aTypeCode</code>
	 * subsumes the type given by <code>aSubTypeCode</code>. A type code of
	 * zero never matches.
	 *
	 * @param aTypeCode        The (parent) type.
	 * @param aSubTypeCode     The (sub) type to check.
	 * @param aAcceptEqualType Whether the subType and the type may be equal.
	 * @return <code>true</code> iff the parent is in fact a parent type of the
	 * given subtype.
	 */
	public boolean isSubType(final int aTypeCode, final int aSubTypeCode,
			final boolean aAcceptEqualType) {
		// Code 0 stands for no type and never matches.
		if ((aTypeCode == 0) || (aSubTypeCode == 0)) {
			return false;
		}
		// With aAcceptEqualType false this is a proper-subtype test.
		if (!aAcceptEqualType && (aTypeCode == aSubTypeCode)) {
			return false;
		}
		return _llTypeSystem.ll_subsumes(aTypeCode, aSubTypeCode);
	}

	/**
	 * Returns <code>true</code> if at least one of the parent types given by
	 * <code>aParent</code> encloses the <code>aSubType</code>, that means the
	 * <code>aSubType</code> is also an instance of
	 * the parent types. A type is a subtype of itself.
	 *
	 * @param aParent  The possible parent types (a set of types).
	 * @param aSubType The (sub) type to check.
	 * @return <code>true</code> iff at least one of the parents is in fact a parent
	 * type of the given subtype.
	 */
	public boolean isSubType(final Collection<Type> aParent, final Type aSubType) {
		return isSubType(aParent, aSubType, true);
	}

	/**
	 * Returns <code>true</code> iff at least one of the parent types given by
	 * <code>aParent</code> encloses the <code>aSubType</code>
	 * <p> (done with {@link #isSubType(Type, Type, boolean)}).
	 *
	 * @param aParent          The possible parent types (a set of types).
	 * @param aSubType         The (sub) type to check.
	 * @param aAcceptEqualTypes Whether the subType and the type may be equal.
	 * @return <code>true</code> if <code>aSubType</code> is a subtype of at least
	 * one of the parent types, <code>false</code> otherwise.
	 */
	public boolean isSubType(final Collection<Type> aParent, final Type aSubType,
			final boolean aAcceptEqualTypes) {
		// These asserts run only with -ea.
		assert (aParent != null);
		assert (aSubType != null);
		for (final Type type : aParent) {
			if (isSubType(type, aSubType, aAcceptEqualTypes)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a list of types for a given list of type names.
	 * <p/>
	 * This method is helpful resolving a list of result specification type names.
	 * <p/>
	 *
	 * @param aTypeName The names of the type.
	 * @return A list of types for a given list of names.
	 */
	public List<Type> getTypeList(final List<String> aTypeName) {
		final ArrayList<Type> list = new ArrayList<Type>(aTypeName.size());
		for (final String name : aTypeName) {
			final int typeCode = _llTypeSystem.ll_getCodeForTypeName(name);
			// Unknown names keep their position as null, so indices match the input. For example,
			// ["a.B", "nope"] gives [B, null].
			list.add(typeCode > 0 ? _llTypeSystem.ll_getTypeForCode(typeCode)
					: null);
		}
		// Empty input gives an immutable list, while other input gives a mutable ArrayList, so
		// callers must not rely on either.
		if (list.isEmpty()) {
			// Unmodifiable empty list
			return Collections.emptyList();
		}
		list.trimToSize();
		return list;
	}

	/**
	 * Returns a list of type names for a given list of types.
	 * <p/>
	 * This method is helpful to create a list of result specification type names.
	 * <p/>
	 *
	 * @param aType The types to use for the names
	 * @return A list of type names for a given list of types.
	 */
	public List<String> getTypeNameList(final List<Type> aType) {
		final ArrayList<String> list = new ArrayList<String>(aType.size());
		for (final Type type : aType) {
			list.add(type != null ? type.getName() : null);
		}
		if (list.isEmpty()) {
			// Unmodifiable empty list
			return Collections.emptyList();
		}
		list.trimToSize();
		return list;
	}

	/**
	 * Returns a type/parent type map.
	 * <p/>
	 * Maps each type code to the index in {@code aType} of the nearest type
	 * (the type itself or its closest ancestor) contained in the list, or -1.
	 * <p/>
	 *
	 * @param aType A list of types to be used in the mapping
	 * @return A type/parent type map.
	 */
	public int[] getTypeMap(final List<Type> aType) {
		// The map is indexed by type code. Entry 0 and types with no ancestor in aType stay -1.
		final int[] map = new int[_typeCodeSize];
		Arrays.fill(map, -1);
		for (int i = 1; i < _typeCodeSize; i++) {
			assert (_llTypeSystem.ll_isValidTypeCode(i));
			// walk up the parent chain; the first match wins
			ancestors:
			for (int type = i; type > 0; type = _llTypeSystem.ll_getParentType(type)) {
				for (int j = 0; j < aType.size(); j++) {
					if (type == _llTypeSystem.ll_getCodeForType(aType.get(j))) {
						map[i] = j;
						break ancestors;
					}
				}
			}
		}
		return map;
	}

}
