// Stand-in for the repository client's query API (outside JRS client library): conditions on where a resource lives.
package com.ibm.rdm.repository.client.query;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class XStringParameter extends QueryNode {
	private final java.util.function.Predicate<Res> test;

	private XStringParameter(java.util.function.Predicate<Res> test) { this.test = test; }

	/** Resources that are not secondary (a secondary resource belongs to another one). */
	public static XStringParameter newNotSecondaryResourceParameter() { return new XStringParameter(r -> !Boolean.parseBoolean(r.get("secondary"))); }

	/** Resources directly in the collection. */
	public static XStringParameter newResourceCollectionParameter(String collection) {
		return new XStringParameter(r -> r.path.startsWith(collection + "/") && r.path.indexOf('/', collection.length() + 1) < 0);
	}

	@Override
	public boolean matches(Res r) { return test.test(r); }
}
