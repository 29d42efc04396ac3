// Stand-in for the repository client's query API (outside JRS client library): conditions on bookmarks.
package com.ibm.rdm.repository.client.query;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class NavigationParameter extends QueryNode {
	private final java.util.function.Predicate<Res> test;

	private NavigationParameter(java.util.function.Predicate<Res> test) { this.test = test; }

	/** Bookmarks about the resource. */
	public static NavigationParameter newNavigationAboutParentParameter(String resourceUri) { return new NavigationParameter(r -> resourceUri.equals(r.get("about"))); }

	/** Private (per-user) bookmarks. */
	public static NavigationParameter newNavigationPrivateScopeParameter() {
		return new NavigationParameter(r -> r.path.startsWith(LocalRepositoryStore.RESOURCES + "privateBookmarkLists/"));
	}

	@Override
	public boolean matches(Res r) { return test.test(r); }
}
