package com.ibm.bi.platform.moser.common.generated.metadata;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the metadata model: a module read from JSON of the form
 * {"identifier":..., "querySubject":[{"identifier":..., "queryItem":[{"identifier","label","usage","datatype"}]}]}.
 */
public class Module {
	private String identifier;
	private final List<QuerySubject> querySubject = new ArrayList<>();

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public List<QuerySubject> getQuerySubject() { return querySubject; }

	public static Module fromJSON(JSONObject json, ObjectFactory factory) {
		Module m = factory.createModule();
		m.setIdentifier((String) json.get("identifier"));
		for (Map<?, ?> qsJson : list(json.get("querySubject"))) {
			QuerySubject qs = factory.createQuerySubject();
			qs.setIdentifier((String) qsJson.get("identifier"));
			for (Map<?, ?> qiJson : list(qsJson.get("queryItem"))) {
				QueryItem qi = factory.createQueryItem();
				qi.setIdentifier((String) qiJson.get("identifier"));
				qi.setLabel((String) qiJson.get("label"));
				qi.setUsage((String) qiJson.get("usage"));
				qi.setDatatype((String) qiJson.get("datatype"));
				qs.getQueryItem().add(qi);
			}
			m.getQuerySubject().add(qs);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<?, ?>> list(Object o) {
		return o instanceof List ? (List<Map<?, ?>>) o : Collections.emptyList();
	}
}
