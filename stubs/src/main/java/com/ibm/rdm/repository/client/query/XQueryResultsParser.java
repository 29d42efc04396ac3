// Stand-in for the repository client's query API (outside JRS client library): text-node helper of the query results parser.
package com.ibm.rdm.repository.client.query;

public class XQueryResultsParser {
	/** True for null or whitespace-only text. */
	public static boolean isEmptyTextNodeValue(String value) { return value == null || value.trim().isEmpty(); }
}
