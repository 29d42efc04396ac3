// Stand-in for the repository client's query API (outside JRS client library): the general fetch query.
package com.ibm.rdm.repository.client.query;

public class MultiPurposeFetchQuery {
	public static final MultiPurposeFetchQuery instance = new MultiPurposeFetchQuery();
}
