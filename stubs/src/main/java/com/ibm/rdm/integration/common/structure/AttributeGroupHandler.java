// Stand-in for the ReqPro integration layer (outside product): reads and writes the attribute values held in a requirement's attribute group (its annotations, name to value).
package com.ibm.rdm.integration.common.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ibm.rdm.repository.client.Project;

public class AttributeGroupHandler {
	private static final AttributeGroupHandler instance = new AttributeGroupHandler();

	public static AttributeGroupHandler getInstance() { return instance; }

	/** The group's values, one per annotation. */
	public AttributeValue[] buildAttributeValues(Project project, String attributeGroup, Map<String, String> annotations) {
		List<AttributeValue> out = new ArrayList<AttributeValue>();
		for (Map.Entry<String, String> a : annotations.entrySet()) out.add(new AttributeValue(new Attribute(a.getKey(), Attribute.AttributeType.STRING), a.getValue()));
		return out.toArray(new AttributeValue[out.size()]);
	}

	/** Writes the values into the annotations; only attributes the group defines are set. */
	public void setAttributeValues(Map<String, String> annotations, Project project, String attributeGroup, Attribute[] defined, AttributeValue[] values) {
		for (AttributeValue v : values) {
			for (Attribute a : defined) {
				if (a.getName().equals(v.getAttribute().getName())) annotations.put(a.getName(), v.getValue());
			}
		}
	}
}
