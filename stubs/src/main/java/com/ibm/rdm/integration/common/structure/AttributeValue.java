// Stand-in for the ReqPro integration layer (outside product): an attribute with its value.
package com.ibm.rdm.integration.common.structure;

public class AttributeValue {
	private final Attribute attribute;
	private final String value;
	public AttributeValue(Attribute attribute, String value) { this.attribute = attribute; this.value = value; }
	public Attribute getAttribute() { return attribute; }
	public String getValue() { return value; }
}
