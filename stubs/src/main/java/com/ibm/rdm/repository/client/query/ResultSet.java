// Stand-in for the repository client's query API (outside JRS client library): the entries a query or feed gave.
package com.ibm.rdm.repository.client.query;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultSet {
	private final Map<String, QueryProperty> properties;
	private final Class<? extends Entry> entryClass;
	private final URL baseUrl;
	private final List<Entry> entries = new ArrayList<Entry>();
	int resultSize = -1;

	public ResultSet(Map<String, QueryProperty> properties, Class<? extends Entry> entryClass) { this(properties, entryClass, null); }

	public ResultSet(Map<String, QueryProperty> properties, Class<? extends Entry> entryClass, URL baseUrl) {
		this.properties = properties;
		this.entryClass = entryClass;
		this.baseUrl = baseUrl;
	}

	public List<Entry> getEntries() { return entries; }

	/** A new entry of the result's entry class (not yet added). */
	public Object newEntry() {
		try {
			return entryClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The size the feed announced, else the number of entries read. */
	public int getResultSize() { return resultSize >= 0 ? resultSize : entries.size(); }
	public URL getBaseUrl() { return baseUrl; }
	public Map<String, QueryProperty> getProperties() { return properties; }
}
