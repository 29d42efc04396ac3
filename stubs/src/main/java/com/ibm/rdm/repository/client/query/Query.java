// Stand-in for the repository client's query API (outside JRS client library): a query over a repository, computed from the resources of the stand-in store; a query whose base URL is the
// teams collection lists the teams.
package com.ibm.rdm.repository.client.query;

import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class Query {
	protected Repository repository;
	protected QueryProperty[] sortBy;

	public void setRepository(Repository repository) { this.repository = repository; }
	public Repository getRepository() { return repository; }
	public void setSortBy(QueryProperty[] sortBy) { this.sortBy = sortBy; }

	protected URL getQueryBaseUrl() { return repository.urlFor(LocalRepositoryStore.RESOURCES); }

	/** Whether the resource is a result of this query (besides being readable by the user). */
	protected boolean accept(Res r) { return true; }

	public ResultSet run(IProgressMonitor monitor) {
		ResultSet rs = new ResultSet(new HashMap<String, QueryProperty>(), Entry.class, repository.getUrl());
		String base = getQueryBaseUrl().getPath();
		if (base.equals(LocalRepositoryStore.TEAMS)) {
			for (String team : LocalRepositoryStore.teams()) {
				Entry e = new Entry();
				e.setUrl(repository.urlFor(LocalRepositoryStore.TEAMS + "/" + team));
				e.setProperty(ResourceProperties.TITLE, team);
				rs.getEntries().add(e);
			}
		} else {
			for (Res r : LocalRepositoryStore.list(base)) {
				if (!r.archived() && FetchProperties.readable(repository, r) && accept(r)) rs.getEntries().add(Entry.of(repository.getUrl(), r));
			}
		}
		if (sortBy != null && sortBy.length > 0) {
			final QueryProperty p = sortBy[0];
			rs.getEntries().sort(Comparator.comparing(e -> String.valueOf(e.getProperty(p))));
		}
		return rs;
	}
}
