package com.ibm.talent.jfst.type;

import com.ibm.talent.jfst.Constants;

import org.apache.uima.cas.TypeSystem;

/**
 * Last source, used when TolerateMissingTypes is on: any symbol no other source knows maps to the
 * reserved type Constants.NON_MAPPING_TYPE_NAME, which no annotator creates, so rules naming a
 * missing type compile and never match. Without that type in the type system nothing is mapped.
 */
public class MissingTypeMappingSource extends MappingSource {

	private final TypeSystem typeSystem;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	public MissingTypeMappingSource(TypeSystem typeSystem) {
		this.typeSystem = typeSystem;
	}

	@Override
	public TypeMapping getMappingForSymbol(String symbol) {
		TypeMapping mapping = symbolMappings.get(symbol);
		if (mapping == null) {
			mapping = new TypeMapping(symbol, Constants.NON_MAPPING_TYPE_NAME);
			mapping.loadTypeFromTypeSystem(typeSystem);
			symbolMappings.put(symbol, mapping);
		}
		return mapping;
	}
}
