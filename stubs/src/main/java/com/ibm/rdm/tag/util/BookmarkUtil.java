// Stand-in for the tag library's BookmarkUtil (outside client library): finds a resource's public bookmark.
package com.ibm.rdm.tag.util;

import java.net.URL;

import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class BookmarkUtil {
	private static final BookmarkUtil instance = new BookmarkUtil();

	public static BookmarkUtil getInstance() { return instance; }

	/** The live public bookmark of the project that is about the resource, or null. */
	public URL getPublicBookmarkUrl(Project project, URL resource) {
		for (Res r : LocalRepositoryStore.list(LocalRepositoryStore.RESOURCES + "publicBookmarkLists/")) {
			if (!r.archived() && resource.getPath().equals(r.get("about")) && project.getName().equals(r.get("project")))
				return project.getRepository().urlFor(r.path);
		}
		return null;
	}
}
