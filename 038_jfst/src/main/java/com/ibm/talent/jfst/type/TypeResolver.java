/*
 * Resolves a symbol to a UIMA type for one fixed language by asking up to four mapping sources in
 * priority order: rule bundle, descriptor, type-system-derived and backup. Sources are kept in a
 * TreeMap keyed by their order constant, so iteration visits lower numbers first. The first source
 * that has a valid mapping and yields a non-null localized type wins. Successful results are
 * cached per symbol.
 */
package com.ibm.talent.jfst.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.uima.cas.Type;

/**
 * Converts type symbols into UIMA types.
 * Supports different sources for type mappings. These sources are ordered
 * by relevance.
 * 
 */
public class TypeResolver {

	/* These constants are for ordering sources */
	private static final int RULE_BUNDLE_ORDER = 1;
	private static final int DESCRIPTOR_ORDER = 2;
	private static final int TYPESYSTEM_SOURCE_ORDER = 3;
	private static final int BACKUP_SOURCE_ORDER = 4;

	/**
	 * Setting a source again replaces the earlier one under the same key; a null value may be
	 * stored and is skipped during lookup.
	 */
	private TreeMap<Integer, MappingSource> orderedMappingSources;
	private String language;
	private Map<String, Type> typeCache;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	public TypeResolver(String language) {
		this.language = language;
		typeCache = new HashMap<String, Type>();
		orderedMappingSources = new TreeMap<Integer, MappingSource>();
	}

	public void setRuleBundleMappings(TypeMapStore typeMapStore) {
		orderedMappingSources.put(RULE_BUNDLE_ORDER, typeMapStore);
	}

	public void setDescriptorMappings(TypeMapStore typeMapStore) {
		orderedMappingSources.put(DESCRIPTOR_ORDER, typeMapStore);
	}

	public void setTypeSystemSource(TypeSystemMappingSource typeSystemMappingSource) {
		orderedMappingSources.put(TYPESYSTEM_SOURCE_ORDER, typeSystemMappingSource);
	}

	public void setBackupSource(MappingSource backupSource) {
		orderedMappingSources.put(BACKUP_SOURCE_ORDER, backupSource);
	}

	protected TypeMapStore getDescriptorMappings() {
		return (TypeMapStore) orderedMappingSources.get(DESCRIPTOR_ORDER);
	}

	protected TypeMapStore getRuleBundleMappings() {
		return (TypeMapStore) orderedMappingSources.get(RULE_BUNDLE_ORDER);
	}

	protected TypeSystemMappingSource getTypeSystemSource() {
		return (TypeSystemMappingSource) orderedMappingSources.get(TYPESYSTEM_SOURCE_ORDER);
	}

	protected MappingSource getBackupSource() {
		return orderedMappingSources.get(BACKUP_SOURCE_ORDER);
	}

	public Type findLocalizedTypeForSymbol(String symbol) {
		Type type = null;

		if (isSymbolInCache(symbol)) {
			type = typeCache.get(symbol);
		} else {
			type = findTypeAndAddToCache(symbol);
		}
		return type;
	}

	private boolean isSymbolInCache(String symbol) {
		return typeCache.containsKey(symbol);
	}

	/**
	 * Null results are not cached, so a symbol that no source knows is searched again on every
	 * call.
	 */
	private Type findTypeAndAddToCache(String symbol) {
		Type type = findUncachedType(symbol);
		if (type != null) {
			typeCache.put(symbol, type);
		}
		return type;
	}

	private Type findUncachedType(String symbol) {
		Type type = null;

		Iterator<MappingSource> iterator = orderedMappingSources.values().iterator();
		while (type == null && iterator.hasNext()) {
			MappingSource candidateTypeMapStore = iterator.next();
			// A source that holds the symbol but returns null for this language does not end the
			// search; the next source is asked.
			if (isSymbolInTypeMapStore(symbol, candidateTypeMapStore)) {
				TypeMapping mapping = candidateTypeMapStore.getMappingForSymbol(symbol);
				type = mapping.getLocalizedType(language);
			}
		}
		return type;
	}

	/**
	 * The null check covers slots that were never set or were set to null, such as descriptor
	 * mappings when the configuration has no map.
	 */
	private boolean isSymbolInTypeMapStore(String symbol, MappingSource typeMapStore) {
		boolean found = false;
		if (typeMapStore != null) {
			found = typeMapStore.hasValidMappingForSymbol(symbol);
		}
		return found;
	}

}
