// Stand-in for the repository client's utilities (outside JRS client library): relative URIs and existence of resources.
package com.ibm.rdm.repository.client.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import com.ibm.rdm.repository.client.RepositoryClient;

public class ResourceUtil {
	private static final ResourceUtil instance = new ResourceUtil();

	public static ResourceUtil getInstance() { return instance; }

	/** The URL's path on its server, e.g. /jazz/resources/rdm/resources/R1. */
	public String getRelativeURI(URL url) { return url.getPath(); }

	public boolean exists(URL url) throws IOException {
		try {
			RepositoryClient.INSTANCE.head(url);
			return true;
		} catch (FileNotFoundException e) {
			return false;
		}
	}
}
