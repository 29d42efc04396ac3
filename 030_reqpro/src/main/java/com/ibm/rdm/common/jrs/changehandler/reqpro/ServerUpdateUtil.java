package com.ibm.rdm.common.jrs.changehandler.reqpro;

import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.util.URI;

/**
 * Keeps the ETags of resources last changed by the server in memory
 */
public class ServerUpdateUtil {

	protected static ServerUpdateUtil instance;

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static ServerUpdateUtil getInstance() {
		if (instance == null)
			instance = new ServerUpdateUtil();
		return instance;
	}

	/**
	 * Save a resource ETag to memory
	 * @param uri
	 */
	protected void saveETag(URI uri) {
		// attempt to save etag
		String etag = getETag(uri);

		// If the HEAD fails or returns no e-tag, any e-tag saved earlier for this URI stays in the
		// map.
		if (etag != null)
			ReqProEventsPlugin.getDefault().etagMap.put(uri, etag);
	}

	private String getETag(URI uri){
		Token token = null;
		String etag = null;
		
		try {
			URL url = new URL(uri.toString());
			token = RepositoryClient.INSTANCE.head(url);
		} catch (IOException e) {
			RDMPlatform.log(ReqProEventsPlugin.getPluginId(), e);
		}
		if (token != null && token.getETag() != null) {
			etag = token.getETag();
		}
		return etag;
		
	}
	
	/**
	 * Check to see if the last change to a resource was made by the server
	 * @param uri
	 * @return true if the resource's etag still matches the saved one
	 */
	protected boolean isServerChange(URI uri){
			// if etag is unchanged since it was saved, return true
			String etag = ReqProEventsPlugin.getDefault().etagMap.get(uri);
			// Returns false when nothing was saved or the HEAD fails. Any later save gives the
			// resource a new e-tag, so the result becomes false.
			if (etag != null && etag.equals(getETag(uri)))
				return true;
		return false;
	}
}
