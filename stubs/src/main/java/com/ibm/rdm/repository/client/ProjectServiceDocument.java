// Stand-in for the repository client's ProjectServiceDocument (outside JRS client library): the URLs of a
// project's services, such as its recent-comments and recent-resources feeds.
package com.ibm.rdm.repository.client;

import java.net.URL;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;

public class ProjectServiceDocument {
	private final Project project;

	public ProjectServiceDocument(Project project) { this.project = project; }

	/** The URL of the named service of this project, or null for a service the project does not offer. */
	public URL getServiceURLFor(String service) {
		String collection;
		if ("Recent Comments".equals(service)) collection = "recentComments";
		else if ("Recent Resources".equals(service)) collection = "recentArtifacts";
		else if ("Tag Tree".equals(service)) collection = "tagTrees";
		else return null;
		return project.getRepository().urlFor(LocalRepositoryStore.RESOURCES + collection + "/" + project.getName());
	}
}
