// Stand-in for the ReqPro integration layer (outside product): a requirement attribute (name and kind).
package com.ibm.rdm.integration.common.structure;

public class Attribute {
	public enum AttributeType { STRING, LIST }
	private final String name;
	private final AttributeType type;
	public Attribute(String name, AttributeType type) { this.name = name; this.type = type; }
	public String getName() { return name; }
	public AttributeType getType() { return type; }
}
