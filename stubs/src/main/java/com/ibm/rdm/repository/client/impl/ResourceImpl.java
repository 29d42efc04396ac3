// Stand-in for the repository client's ResourceImpl (outside JRS client library): a resource by its URL.
package com.ibm.rdm.repository.client.impl;

import java.net.URL;

public class ResourceImpl {
	private final URL url;
	public ResourceImpl(URL url) { this.url = url; }
	public URL getURL() { return url; }
}
