// Stand-in for the repository client's query API (outside JRS client library): a condition on an entry's Atom category term.
package com.ibm.rdm.repository.client.query;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class AtomParameter extends QueryNode {
	private final String term;

	private AtomParameter(String term) { this.term = term; }

	public static AtomParameter newAtomTermParameter(String term) { return new AtomParameter(term); }

	@Override
	public boolean matches(Res r) { return term.equals(r.get("term")); }
}
