// Stand-in for the repository client's query API (outside JRS client library): the properties of a resource entry.
package com.ibm.rdm.repository.client.query;

public class ResourceProperties {
	public static final QueryProperty TITLE = new QueryProperty("title");
	public static final QueryProperty DESCRIPTION = new QueryProperty("description");
	public static final QueryProperty PROJECT = new QueryProperty("project");
	public static final QueryProperty ARCHIVED = new QueryProperty("archived");
	public static final QueryProperty WRAPPED_RESOURCE = new QueryProperty("wrapped");
	public static final QueryProperty ATTRIBUTE_GROUP = new QueryProperty("attrgroups");
	public static final QueryProperty MODIFIED = new QueryProperty("modified");
	public static final QueryProperty AUTHOR = new QueryProperty("author");

	/** The attribute values (name to value) of one attribute group. */
	public static QueryProperty newAttributesProperty(String groupKey) { return new QueryProperty("attr." + groupKey); }

	/** The attribute types (name to type) of one attribute group. */
	public static QueryProperty newAttributeTypesProperty(String groupKey) { return new QueryProperty("attrtype." + groupKey); }
}
