// Stand-in for the repository client's M7RepositoryClient (outside JRS client library): whether a URL exists.
package com.ibm.rdm.repository.client;

import java.net.URL;

import com.ibm.rdm.repository.client.utils.ResourceUtil;

public class M7RepositoryClient {
	public static boolean exists(URL url) {
		try {
			return ResourceUtil.getInstance().exists(url);
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
