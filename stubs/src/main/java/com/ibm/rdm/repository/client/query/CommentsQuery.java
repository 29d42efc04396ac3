// Stand-in for the repository client's query API (outside JRS client library): the comment fetch query and the properties of comment entries.
package com.ibm.rdm.repository.client.query;

public class CommentsQuery {
	public static final CommentsQuery instance = new CommentsQuery();
	public static final QueryProperty RESOURCE_URI = new QueryProperty("resource");
	public static final QueryProperty TEXT = new QueryProperty("text");
}
