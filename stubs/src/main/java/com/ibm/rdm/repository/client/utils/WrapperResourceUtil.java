// Stand-in for the repository client's utilities (outside JRS client library): finds the wrapper resource (the attributes holder) of a resource.
package com.ibm.rdm.repository.client.utils;

import java.net.URL;

import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;
import com.ibm.rdm.repository.client.query.Entry;

public class WrapperResourceUtil {
	/** The live wrapper whose wrapped resource is the given one, or null. */
	public static Entry getWrapperResourceEntry(Project project, URL resource, String mimeType) {
		for (Res r : LocalRepositoryStore.list(LocalRepositoryStore.RESOURCES + "wrapperResources/")) {
			if (!r.archived() && resource.getPath().equals(r.get("wrapped"))) return Entry.of(resource, r);
		}
		return null;
	}
}
