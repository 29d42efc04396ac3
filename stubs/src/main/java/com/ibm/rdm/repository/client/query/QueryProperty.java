// Stand-in for the repository client's query API (outside JRS client library): a named property of a query result entry.
package com.ibm.rdm.repository.client.query;

public class QueryProperty {
	private final String name;
	public QueryProperty(String name) { this.name = name; }
	public String getName() { return name; }
	public boolean equals(Object o) { return o instanceof QueryProperty && ((QueryProperty) o).name.equals(name); }
	public int hashCode() { return name.hashCode(); }
	public String toString() { return name; }
}
