package com.ibm.talent.jfst.type;

import java.util.HashMap;
import java.util.Map;

/**
 * A source of symbol to type mappings that the TypeResolver consults in order.
 */
public abstract class MappingSource {

	protected Map<String, TypeMapping> symbolMappings = new HashMap<String, TypeMapping>();

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	/**
	 * A mapping is valid only once its type was found in the type system.
	 */
	public boolean hasValidMappingForSymbol(String symbol) {
		TypeMapping mapping = getMappingForSymbol(symbol);
		return mapping != null && mapping.getType() != null;
	}

	public TypeMapping getMappingForSymbol(String symbol) {
		return symbolMappings.get(symbol);
	}
}
