/*
 * Derives symbol mappings from every type in a UIMA type system at construction time, storing them
 * in the inherited symbolMappings map. Each type yields its short name after the last dot, that
 * short name without a trailing Annotation suffix, and its full name. A symbol already taken is
 * replaced only when ConflictingMappingResolver, given the default namespace, prefers the new
 * mapping.
 */
package com.ibm.talent.jfst.type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;

public class TypeSystemMappingSource extends MappingSource {

	private static final String ANNOTATION_SUFFIX = "Annotation";
	private TypeSystem typeSystem;
	private String defaultNamespace;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	public TypeSystemMappingSource(TypeSystem typeSystem, String defaultNamespace) {
		this.typeSystem = typeSystem;
		this.defaultNamespace = defaultNamespace;
		loadFromTypeSystem();
	}

	private void loadFromTypeSystem() {
		for (Iterator<Type> typeIterator = typeSystem.getTypeIterator(); typeIterator.hasNext();) {
			Type type = typeIterator.next();
			loadAllMappingsForType(type);
		}
	}

	private void loadAllMappingsForType(Type type) {
		for (TypeMapping mapping : getMappingsForType(type)) {
			if (canAddMapping(mapping)) {
				addMapping(mapping);
			}
		}
	}

	private List<TypeMapping> getMappingsForType(Type type) {
		List<TypeMapping> list = new ArrayList<TypeMapping>();
		String name = type.getName();
		String symbolForTypeName = getSymbolForTypeName(name);
		// Example: a.b.PersonAnnotation yields the symbols PersonAnnotation, Person and
		// a.b.PersonAnnotation, in that order, each checked for conflicts separately.
		addStandardMapping(list, name, symbolForTypeName);
		addMappingForSymbolWithoutAnno(list, name, symbolForTypeName);
		addMappingFromTypeNameToItself(list, name);
		return list;
	}

	private void addStandardMapping(List<TypeMapping> list, String typeName, String symbol) {
		list.add(createMappingAndLoadTypeSystem(symbol, typeName));
	}

	private TypeMapping createMappingAndLoadTypeSystem(String symbol, String typeName) {
		TypeMapping mapping = new TypeMapping(symbol, typeName);
		mapping.loadTypeFromTypeSystem(typeSystem);
		return mapping;
	}

	private void addMappingForSymbolWithoutAnno(List<TypeMapping> list, String typeName, String symbol) {
		if (hasAnnotationSuffix(symbol)) {
			list.add(createMappingAndLoadTypeSystem(getSymbolWithoutAnnoSuffix(symbol), typeName));
		}
	}

	private boolean hasAnnotationSuffix(String symbol) {
		int length = ANNOTATION_SUFFIX.length();
		int symbolLength = symbol.length();
		// The length check stops a symbol that is exactly Annotation from being stripped to an
		// empty string.
		return symbol.endsWith(ANNOTATION_SUFFIX) && symbolLength > length;
	}

	private String getSymbolWithoutAnnoSuffix(String symbol) {
		// The suffix is known to be at the end, so lastIndexOf cuts exactly that occurrence even
		// when Annotation also appears earlier in the name.
		return symbol.substring(0, symbol.lastIndexOf(ANNOTATION_SUFFIX));
	}

	private void addMappingFromTypeNameToItself(List<TypeMapping> list, String typeName) {
		list.add(createMappingAndLoadTypeSystem(typeName, typeName));
	}

	private String getSymbolForTypeName(String typeName) {
		String[] parts = typeName.split("\\.");
		// A name without dots gives itself back, so its short-name mapping and full-name mapping
		// share one symbol and go through conflict resolution against each other.
		return parts[parts.length - 1];
	}

	private void addMapping(TypeMapping mapping) {
		String symbol = mapping.getSymbol();
		symbolMappings.put(symbol, mapping);
	}

	private boolean canAddMapping(TypeMapping mapping) {
		boolean canAdd = true;
		String symbol = mapping.getSymbol();
		if (symbolMappings.containsKey(symbol)) {
			ConflictingMappingResolver resolver = new ConflictingMappingResolver(mapping);
			resolver.setDefaultNamespace(defaultNamespace);
			canAdd = resolver.isPreferredOver(symbolMappings.get(symbol));
		}
		return canAdd;
	}

}
