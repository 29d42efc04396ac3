// Stand-in for the repository client's query API (outside JRS client library): where a resource's comments live.
package com.ibm.rdm.repository.client.query;

import java.net.MalformedURLException;
import java.net.URL;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;

public class CommentsCollectionUtil {
	/** The comments collection of a resource: comments/ followed by the resource's last path segment. */
	public static URL getCommentsURLForResource(URL resource) {
		String path = resource.getPath();
		try {
			return new URL(resource, LocalRepositoryStore.RESOURCES + "comments/" + path.substring(path.lastIndexOf('/') + 1));
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
