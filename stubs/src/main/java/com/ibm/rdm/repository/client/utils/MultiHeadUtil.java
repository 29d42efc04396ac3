// Stand-in for the repository client's utilities (outside JRS client library): HEAD of several URLs in one call.
package com.ibm.rdm.repository.client.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.rdm.repository.client.RepositoryClient;

public class MultiHeadUtil {
	/** One URL's HEAD result: its path below /jazz/resources/ and its ETag. */
	public static class MultiHeadToken {
		private final String url, eTag;
		MultiHeadToken(String url, String eTag) { this.url = url; this.eTag = eTag; }
		public String getURL() { return url; }
		public String getETag() { return eTag; }
	}

	/** Tokens keyed by URL; URLs that do not exist are left out. */
	public static Map<String, MultiHeadToken> head(URL[] urls) throws IOException {
		Map<String, MultiHeadToken> out = new LinkedHashMap<String, MultiHeadToken>();
		for (URL url : urls) {
			try {
				String path = url.getPath();
				String rel = path.substring(path.indexOf("/resources/") + "/resources/".length());
				out.put(url.toString(), new MultiHeadToken(rel, RepositoryClient.INSTANCE.head(url).getETag()));
			} catch (FileNotFoundException e) {
				// not there
			}
		}
		return out;
	}
}
