// Stand-in for the ReqPro integration layer (outside product): a requirement as read from ReqPro: name, tag, text and attribute values.
package com.ibm.rdm.integration.common.resource;

import java.util.ArrayList;
import java.util.List;

import com.ibm.rdm.integration.common.structure.AttributeValue;

public class ImportedRequirementWrapper {
	private String name, tag, content;
	private final List<AttributeValue> values = new ArrayList<AttributeValue>();
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public void addAttributeValue(AttributeValue value) { values.add(value); }
	public List<AttributeValue> getAttributeValues() { return values; }
}
