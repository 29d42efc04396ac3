// Stand-in for the repository client's query API (outside JRS client library): the properties of bookmark and tag entries.
package com.ibm.rdm.repository.client.query;

public class NavigationProperties {
	public static final QueryProperty ABOUT = new QueryProperty("about");
	public static final QueryProperty PARENT = new QueryProperty("parent");
	public static final QueryProperty TAG = new QueryProperty("tags");
	public static final QueryProperty COUNT = new QueryProperty("count");
}
