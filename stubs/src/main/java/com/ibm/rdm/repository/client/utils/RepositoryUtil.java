// Stand-in for the repository client's utilities (outside JRS client library): a user's role in the repository and the projects (teams) the user belongs to, from the stand-in store.
package com.ibm.rdm.repository.client.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;

public class RepositoryUtil {
	private static final RepositoryUtil instance = new RepositoryUtil();

	public static RepositoryUtil getInstance() { return instance; }

	/** A repository user: the team paths of the projects the user is a member of. */
	public static class RepositoryUser {
		private final List<String> projects = new ArrayList<String>();
		public List<String> getProjects() { return projects; }
	}

	/** The user's role in the repository, or null for an unknown user. */
	public Repository.Role getRDMRole(Repository repository, String userId) throws IOException {
		String role = LocalRepositoryStore.users().getProperty(userId + ".role");
		return role == null ? null : Repository.Role.valueOf(role);
	}

	public RepositoryUser getUser(Repository repository, String userId) throws IOException {
		if (LocalRepositoryStore.users().getProperty(userId + ".password") == null) return null;
		RepositoryUser user = new RepositoryUser();
		for (String team : LocalRepositoryStore.teams()) {
			if (LocalRepositoryStore.team(team).getProperty(userId) != null) user.projects.add(ProjectUtil.getTeamPath(repository, team));
		}
		return user;
	}
}
