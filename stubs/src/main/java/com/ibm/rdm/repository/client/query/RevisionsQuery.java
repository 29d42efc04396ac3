// Stand-in for the repository client's query API (outside JRS client library): the revisions of a resource, newest first.
package com.ibm.rdm.repository.client.query;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;
import com.ibm.rdm.repository.client.impl.ResourceImpl;

public class RevisionsQuery {
	/** One entry per revision (URL with ?revision=n), newest first. */
	public static List<Entry> getRevisions(URL url, Object monitor) {
		List<Entry> out = new ArrayList<Entry>();
		String path = url.getPath();
		for (Res r : LocalRepositoryStore.revisions(path)) out.add(Entry.of(url, r));
		return out;
	}

	/** The revision before the resource's current one, or null. */
	public static Entry getPredecessor(ResourceImpl resource, Object monitor) {
		List<Entry> revisions = getRevisions(resource.getURL(), monitor);
		return revisions.size() > 1 ? revisions.get(1) : null;
	}
}
