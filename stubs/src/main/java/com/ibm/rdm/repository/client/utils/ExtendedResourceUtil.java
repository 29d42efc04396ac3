// Stand-in for the repository client's utilities (outside JRS client library): finds the extended resource of a resource in the extended-resources collection.
package com.ibm.rdm.repository.client.utils;

import java.net.URL;

import com.ibm.rdm.repository.client.ExtendedResource;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.ExtendedResourceImpl;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class ExtendedResourceUtil {
	private static final ExtendedResourceUtil instance = new ExtendedResourceUtil();

	public static ExtendedResourceUtil getInstance() { return instance; }

	/** The slug of a resource's extended resource: the resource's last path segment. */
	public String getExtendedResourceSlug(URL resource) {
		String path = resource.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The stored extended resource of the resource, or null when there is none. */
	public ExtendedResource getExtendedResource(URL resource) throws Exception {
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(resource);
		URL url = new URL(repository.getExtendedResourcesCollectionUrl() + "/" + getExtendedResourceSlug(resource));
		Res r = LocalRepositoryStore.get(url.getPath());
		if (r == null || r.archived() || r.body.length == 0) return null;
		return new ExtendedResourceImpl(url, ExtendedResourceImpl.parse(r.body));
	}
}
