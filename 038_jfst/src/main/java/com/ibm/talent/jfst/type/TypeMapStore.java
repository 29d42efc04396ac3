package com.ibm.talent.jfst.type;

import java.util.Map;

import org.apache.uima.cas.TypeSystem;

/**
 * Explicit symbol to type name mappings, from the descriptor (MapAnnotationNames) or from a rule
 * bundle's mappings file. The types are resolved by loadTypesFromTypeSystem.
 */
public class TypeMapStore extends MappingSource {

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	public TypeMapStore(Map<String, String> symbolToTypeName) {
		for (Map.Entry<String, String> e : symbolToTypeName.entrySet()) {
			symbolMappings.put(e.getKey(), new TypeMapping(e.getKey(), e.getValue()));
		}
	}

	public void loadTypesFromTypeSystem(TypeSystem typeSystem) {
		for (TypeMapping mapping : symbolMappings.values()) {
			mapping.loadTypeFromTypeSystem(typeSystem);
		}
	}
}
