package com.ibm.bi.platform.moser.common.generated.metadata;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the metadata model: a query subject (a table) and its items. */
public class QuerySubject {
	private String identifier;
	private final List<QueryItem> queryItem = new ArrayList<>();

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public List<QueryItem> getQueryItem() { return queryItem; }
}
