// Stand-in for the repository client's query API (outside JRS client library): counts, per project, the public bookmarks that carry each tag; one entry per (project, tag) with the tag's
// URL, the project and the count.
package com.ibm.rdm.repository.client.query;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class BookmarkCountQuery extends Query {
	public BookmarkCountQuery(Repository repository) { setRepository(repository); }

	@Override
	public ResultSet run(IProgressMonitor monitor) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Res r : LocalRepositoryStore.list(LocalRepositoryStore.RESOURCES + "publicBookmarkLists/")) {
			if (r.archived() || r.get("tags") == null || !FetchProperties.readable(repository, r)) continue;
			for (String tag : r.get("tags").split(",")) {
				if (!tag.isEmpty()) counts.merge(r.get("project") + "\n" + tag, 1, Integer::sum);
			}
		}
		ResultSet rs = new ResultSet(new java.util.HashMap<String, QueryProperty>(), Entry.class, repository.getUrl());
		for (Map.Entry<String, Integer> c : counts.entrySet()) {
			String[] projectAndTag = c.getKey().split("\n");
			Entry e = new Entry();
			e.setUrl(repository.urlFor(projectAndTag[1]));
			e.setProperty(ResourceProperties.PROJECT, projectAndTag[0]);
			e.setProperty(NavigationProperties.COUNT, String.valueOf(c.getValue()));
			rs.getEntries().add(e);
		}
		return rs;
	}
}
