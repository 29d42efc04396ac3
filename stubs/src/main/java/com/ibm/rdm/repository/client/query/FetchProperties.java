// Stand-in for the repository client's query API (outside JRS client library): fetches the entries of given URLs in one request; a resource of a project the user is not a member of is
// not returned (as the server withholds it), nor is an archived one unless archived resources are asked for.
package com.ibm.rdm.repository.client.query;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;
import com.ibm.rdm.repository.client.utils.RepositoryList;

public class FetchProperties {

	/** Fetched entries keyed by the URL asked for. */
	public static class FetchPropertiesMap extends HashMap<URL, Entry> {
		private static final long serialVersionUID = 1L;
	}

	/** Whether the user of the repository may read the resource: no project, or a member of it. */
	static boolean readable(Repository repository, Res r) {
		String project = r.get("project");
		return project == null || repository == null || LocalRepositoryStore.team(project).getProperty(repository.getUserId()) != null;
	}

	private static FetchPropertiesMap fetch(URL[] urls, boolean archived) {
		FetchPropertiesMap map = new FetchPropertiesMap();
		for (URL url : urls) {
			Repository repository = RepositoryList.getInstance().findRepositoryForResource(url);
			if (repository != null && !com.ibm.rdm.repository.client.RepositoryClient.INSTANCE.authenticate(repository)) continue;
			Res r = LocalRepositoryStore.get(url.getPath());
			if (r != null && r.archived() == archived && readable(repository, r)) {
				Entry e = Entry.of(url, r);
				e.setUrl(url);
				map.put(url, e);
			}
		}
		return map;
	}

	public static FetchPropertiesMap fetch(URL[] urls, Object monitor, QueryProperty[] properties) { return fetch(urls, false); }

	public static FetchPropertiesMap fetch(URL[] urls, Object monitor, Object query, QueryProperty[] properties) { return fetch(urls, false); }

	public static Entry fetch(URL url, Object monitor, Object query) { return fetch(new URL[] {url}, false).get(url); }

	public static Entry fetch(URL url, Object monitor, Object query, QueryProperty[] properties) { return fetch(url, monitor, query); }

	/** Entries of resources that were deleted (archived). */
	public static FetchPropertiesMap fetchArchivedResources(List<URL> urls) { return fetch(urls.toArray(new URL[urls.size()]), true); }
}
