/*
 * Ties one symbol to a UIMA type name and, once a type system is loaded, picks the
 * language-specific variant of that type. loadTypeFromTypeSystem must run first: it resolves the
 * base type, keeps the direct subtypes that LocalizedType accepts as variants of it, and resets
 * the per-language cache. Until then every lookup returns null or false. getLocalizedType tries an
 * exact language match, then the partial match with the longest localised part, then a subtype
 * flagged as default, and finally the base type itself, caching the answer per language.
 */
package com.ibm.talent.jfst.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;

public class TypeMapping {

	private String symbol;
	private String typeName;
	private Type type;
	private List<LocalizedType> allLocalizedTypes;
	/**
	 * Per-language results; it never holds null values because the fallback chain ends at the
	 * non-null base type.
	 */
	private Map<String, Type> languageTypeCache;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	public TypeMapping(String symbol, String typeName) {
		this.symbol = symbol;
		this.typeName = typeName;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getTypeName() {
		return typeName;
	}

	public void loadTypeFromTypeSystem(TypeSystem typeSystem) {
		type = typeSystem.getType(typeName);
		// Both collections are recreated on each load, so reloading against a new type system
		// drops the variants and cached answers from the previous one.
		allLocalizedTypes = new ArrayList<LocalizedType>();
		languageTypeCache = new HashMap<String, Type>();
		if (type != null) {
			loadLocalizedTypes(typeSystem);
		}
	}

	private void loadLocalizedTypes(TypeSystem typeSystem) {
		List<Type> subtypes = typeSystem.getDirectSubtypes(type);
		for (Type subtype : subtypes) {
			LocalizedType localizedType = new LocalizedType(subtype);
			if (localizedType.isLocalizedTypeOf(typeName)) {
				allLocalizedTypes.add(localizedType);
			}
		}
	}

	public Type getType() {
		return type;
	}

	public Type getLocalizedType(String language) {

        Type cachedType = null;
		if (uimaTypeNotLoadedYet()) {
			return null;
		}
		cachedType = languageTypeCache.get(language);
		if (cachedType == null) {
			cachedType = findCorrectLocalizedType(language);
			languageTypeCache.put(language, cachedType);
		}
		return cachedType;
	}

	private Type findCorrectLocalizedType(String language) {

        Type exactLocalizedType = null;
		exactLocalizedType = getExactLocalizedType(language);
		if (exactLocalizedType == null) {
			exactLocalizedType = getBestPartialMatch(language);
		}
		if (exactLocalizedType == null) {
			exactLocalizedType = lookForDefaultType();
		}
		// Reached only when no variant fits; type is non-null here because getLocalizedType
		// returns early otherwise.
		if (exactLocalizedType == null) {
			exactLocalizedType = type;
		}
		return exactLocalizedType;
	}

	private Type getExactLocalizedType(String language) {
		for (LocalizedType candidate : allLocalizedTypes) {
			if (candidate.isExactMatchForLanguage(language)) {
				return candidate.getType();
			}
		}
		return null;
	}

	private Type getBestPartialMatch(String language) {
		LocalizedType best = null;
		for (LocalizedType candidate : allLocalizedTypes) {
			if (candidate.isPartialMatchForLanguage(language)) {
				best = chooseLongestMatch(best, candidate);
			}
		}
		return best != null ? best.getType() : null;
	}

	private LocalizedType chooseLongestMatch(LocalizedType best, LocalizedType candidate) {
		if (best == null) {
			return candidate;
		} else {
			String localisedPartCandidate = best.getLocalisedPartCandidate();
			String localisedPartCandidate1 = candidate.getLocalisedPartCandidate();
			// On equal lengths the later candidate wins, so among ties the last one in subtype
			// order is returned.
			return (localisedPartCandidate.length() > localisedPartCandidate1.length()) ? best : candidate;
		}
	}

	private Type lookForDefaultType() {
		for (LocalizedType candidate : allLocalizedTypes) {
			if (candidate.isDefaultType()) {
				return candidate.getType();
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return '{' + symbol + ',' + typeName + '}';
	}

	/**
	 * The parameter shadows the type field; it is compared against each collected variant's type,
	 * not against the base type.
	 */
	public boolean hasLocalizedSubtype(Type type) {

		boolean found = false;
		if (uimaTypeNotLoadedYet()) {
			return false;
		}
		Iterator<LocalizedType> iterator = allLocalizedTypes.iterator();
		while (!found && iterator.hasNext()) {
			LocalizedType current = iterator.next();
			found = current.getType().equals(type);
		}
		return found;
	}

	private boolean uimaTypeNotLoadedYet() {
		return type == null;
	}
}
