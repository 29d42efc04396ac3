// Stand-in for the repository client's query API (outside JRS client library): a query whose results meet its root condition.
package com.ibm.rdm.repository.client.query;

import java.util.ArrayList;
import java.util.List;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class XQuery extends Query {
	protected QueryNode rootNode;
	protected final List<String> namespaces = new ArrayList<String>();

	public void addNamespace(String declaration) { namespaces.add(declaration); }
	public void setRootNode(QueryNode node) { this.rootNode = node; }

	@Override
	protected boolean accept(Res r) { return rootNode == null || rootNode.matches(r); }
}
