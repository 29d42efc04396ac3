package com.ibm.talent.jfst.type;

/**
 * Decides which of two type-system mappings keeps a symbol both derive. A mapping wins when its
 * symbol is its full type name, then when its type lies in the default namespace, then when its
 * short type name equals the symbol (not the name with "Annotation" dropped). On a tie the mapping
 * already stored stays.
 */
public class ConflictingMappingResolver {

	private final TypeMapping mapping;
	private String defaultNamespace;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	public ConflictingMappingResolver(TypeMapping mapping) {
		this.mapping = mapping;
	}

	public void setDefaultNamespace(String defaultNamespace) {
		this.defaultNamespace = defaultNamespace;
	}

	public boolean isPreferredOver(TypeMapping other) {
		return rank(mapping) > rank(other);
	}

	private int rank(TypeMapping m) {
		String typeName = m.getTypeName();
		String symbol = m.getSymbol();
		int rank = 0;
		if (typeName.equals(symbol))
			rank += 4;
		if (defaultNamespace != null && typeName.startsWith(defaultNamespace)
				&& typeName.indexOf('.', defaultNamespace.length()) < 0)
			rank += 2;
		if (typeName.endsWith("." + symbol))
			rank += 1;
		return rank;
	}
}
