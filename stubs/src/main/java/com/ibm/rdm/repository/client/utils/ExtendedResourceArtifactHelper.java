// Stand-in for the repository client's utilities (outside JRS client library): creates the extended resource of a resource.
package com.ibm.rdm.repository.client.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.impl.ExtendedResourceImpl;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.FetchProperties;
import com.ibm.rdm.repository.client.query.MultiPurposeFetchQuery;

public class ExtendedResourceArtifactHelper {
	private static final ExtendedResourceArtifactHelper instance = new ExtendedResourceArtifactHelper();

	public static ExtendedResourceArtifactHelper getInstance() { return instance; }

	/** Posts a new extended resource for the resource, unless it has one; returns its URL or null. */
	public URL createExtendedResourceForResource(URL resource) throws IOException {
		Entry entry = FetchProperties.fetch(resource, null, MultiPurposeFetchQuery.instance);
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(resource);
		if (entry == null) return null;
		try {
			if (ExtendedResourceUtil.getInstance().getExtendedResource(resource) != null) return null;
		} catch (Exception e) {
			throw new IOException(e);
		}
		String xml = new ExtendedResourceImpl(entry).getSerializableString();
		return RepositoryClient.INSTANCE.postToCollection(repository.getExtendedResourcesCollectionUrl(), MimeTypeRegistry.EXTENDED_RESOURCE.getMimeType(),
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), entry.getProjectName(), ExtendedResourceUtil.getInstance().getExtendedResourceSlug(resource), null);
	}
}
