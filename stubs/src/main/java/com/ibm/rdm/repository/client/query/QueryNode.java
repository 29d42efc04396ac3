// Stand-in for the repository client's query API (outside JRS client library): a condition of a query, or an and/or of conditions, evaluated on the stand-in store's resources.
package com.ibm.rdm.repository.client.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class QueryNode {
	public enum Operation { and, or }

	private final Operation operation;
	private final List<QueryNode> nodes = new ArrayList<QueryNode>();

	protected QueryNode() { this(Operation.and); }

	public QueryNode(Operation operation, QueryNode... nodes) {
		this.operation = operation;
		this.nodes.addAll(Arrays.asList(nodes));
	}

	public void addNodes(QueryNode[] more) { nodes.addAll(Arrays.asList(more)); }

	/** Whether the stored resource meets this condition. */
	public boolean matches(Res r) {
		for (QueryNode n : nodes) {
			boolean m = n.matches(r);
			if (operation == Operation.and && !m) return false;
			if (operation == Operation.or && m) return true;
		}
		return operation == Operation.and || nodes.isEmpty();
	}
}
