// Stand-in for the repository client's query API (outside JRS client library): a query over bookmarks (navigation entries); filtering leaves out archived bookmark lists.
package com.ibm.rdm.repository.client.query;

import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class NavigationQuery extends XQuery {
	private boolean shouldFilter = true;

	public NavigationQuery(Repository repository) { setRepository(repository); }

	public void setShouldFilter(boolean shouldFilter) { this.shouldFilter = shouldFilter; }

	@Override
	protected boolean accept(Res r) {
		boolean bookmark = r.path.contains("BookmarkLists/");
		return bookmark && (!shouldFilter || !"true".equals(r.get("hidden"))) && super.accept(r);
	}
}
