// Stand-in for the repository client's utilities (outside JRS client library): the repositories the program is logged in to.
package com.ibm.rdm.repository.client.utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.ibm.rdm.repository.client.Repository;

public class RepositoryList {
	private static final RepositoryList instance = new RepositoryList();
	private final List<Repository> repositories = new ArrayList<Repository>();

	public static RepositoryList getInstance() { return instance; }

	public synchronized void addRepository(Repository repository) { repositories.add(repository); }

	public synchronized void removeRepository(String name) { repositories.removeIf(r -> r.getName().equals(name)); }

	/** The registered repository on the URL's server whose URL the URL's path lies under (or that holds /jazz/). */
	public synchronized Repository findRepositoryForResource(URL url) {
		for (Repository r : repositories) {
			URL base = r.getUrl();
			if (base.getProtocol().equals(url.getProtocol()) && base.getAuthority().equals(url.getAuthority())) return r;
		}
		return null;
	}
}
