// Stand-in for the repository client's query API (outside JRS client library): a condition on one property of a resource (equal to a value, or none of some values).
package com.ibm.rdm.repository.client.query;

import java.util.Arrays;
import java.util.List;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class QueryParameter<T> extends QueryNode {
	private final String key;
	private T value;
	private List<T> excluded;

	protected QueryParameter(String key) { this.key = key; }

	public static QueryParameter<String> customParameter(String key) { return new QueryParameter<String>(key); }

	public void is(T value) { this.value = value; }

	public void isNot(T[] values) { this.excluded = Arrays.asList(values); }

	protected String text(T v) { return v instanceof com.ibm.rdm.repository.client.Project ? ((com.ibm.rdm.repository.client.Project) v).getName() : String.valueOf(v); }

	@Override
	public boolean matches(Res r) {
		String actual = r.get(key);
		if (value != null && !text(value).equals(actual)) return false;
		if (excluded != null) for (T t : excluded) if (text(t).equals(actual)) return false;
		return true;
	}
}
