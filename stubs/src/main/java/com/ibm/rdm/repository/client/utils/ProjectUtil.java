// Stand-in for the repository client's utilities (outside JRS client library): projects (teams) of a repository: their paths, members' roles, the project of a resource, fixed collections.
package com.ibm.rdm.repository.client.utils;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.authentication.AuthenticationException;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class ProjectUtil {
	private static final ProjectUtil instance = new ProjectUtil();

	public static ProjectUtil getInstance() { return instance; }

	public static String getTeamPath(Repository repository, String teamName) { return LocalRepositoryStore.TEAMS + "/" + teamName; }

	/** Gives the user the role in the team; only a repository administrator may assign roles. */
	public void addRoleAssignment(String teamName, Repository repository, String userId, Repository.Role role, boolean notify) throws IOException {
		Repository.Role own = RepositoryUtil.getInstance().getRDMRole(repository, repository.getUserId());
		if (own == null || !own.includesRole(Repository.Role.ADMINISTRATOR))
			throw new AuthenticationException("403 Forbidden: " + repository.getUserId() + " may not assign roles in " + teamName);
		LocalRepositoryStore.setMember(teamName, userId, role.getName());
	}

	/** The project that owns the resource, or null. */
	public String getProjectName(URL url) {
		Res r = LocalRepositoryStore.get(url.getPath());
		return r == null ? null : r.get("project");
	}

	public URL getPublicTagTreeURL(Project project) {
		return project.getRepository().urlFor(LocalRepositoryStore.RESOURCES + "tagTrees/" + project.getName());
	}

	/** Creates the repository's fixed collections (the extended-resources collection). */
	public void creatStaticCollections(URL repositoryUrl) throws IOException {
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(repositoryUrl);
		Properties p = new Properties();
		p.setProperty("kind", "collection");
		LocalRepositoryStore.put(repository.getExtendedResourcesCollectionUrl().getPath(), "application/atom+xml;type=feed", new byte[0], p, repository.getUserId());
	}
}
