// Stand-in for the repository client's Repository (the outside JRS client library): a repository's URL, user and
// the URLs of its project area, teams and server-side collections.
package com.ibm.rdm.repository.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;

public class Repository {

	/** A repository role; a role may include others (an administrator is also an author). */
	public static class Role {
		public static final Role READER = new Role("READER", 1);
		public static final Role AUTHOR = new Role("AUTHOR", 3);
		public static final Role ADMINISTRATOR = new Role("ADMINISTRATOR", 7);
		private final String name;
		private final int mask;
		private Role(String name, int mask) { this.name = name; this.mask = mask; }
		public boolean includesRole(Role role) { return (mask & role.mask) == role.mask; }
		public String getName() { return name; }
		public static Role valueOf(String name) {
			for (Role r : new Role[] {READER, AUTHOR, ADMINISTRATOR}) if (r.name.equals(name)) return r;
			return null;
		}
		public String toString() { return name; }
	}

	/** The repository's service document: the server's title and version, as the stand-in's store names itself. */
	public class ServiceDocument {
		private String serverVersion;
		public void setServerVersion() { serverVersion = "repository stand-in at " + LocalRepositoryStore.root(); }
		public String getServerVersion() { return serverVersion; }
	}

	private final String name;
	private final String userId;
	private final URL url;
	private String password;
	private boolean versionCompatible;
	private final ServiceDocument serviceDocument = new ServiceDocument();
	private final Map<String, Project> projects = new HashMap<String, Project>();

	public Repository(String name, String userId, URL url) {
		this.name = name;
		this.userId = userId;
		this.url = url;
	}

	public String getName() { return name; }
	public String getUserId() { return userId; }
	public URL getUrl() { return url; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public void setVersionCompatible(boolean compatible) { this.versionCompatible = compatible; }
	public boolean isVersionCompatible() { return versionCompatible; }
	public ServiceDocument getServiceDocument() { return serviceDocument; }

	/** An absolute URL for a path of this repository's server. */
	public URL urlFor(String path) {
		try {
			return new URL(url, path);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public URL getRootProjectUrl() { return urlFor(LocalRepositoryStore.PROJECTS); }
	public URL getTeamsUrl() throws MalformedURLException { return urlFor(LocalRepositoryStore.TEAMS); }
	public URL getExtendedResourcesCollectionUrl() { return urlFor(LocalRepositoryStore.RESOURCES + "extendedResources"); }
	public URL getReqProConnectionsCollectionUrl() { return urlFor(LocalRepositoryStore.RESOURCES + "reqProConnections"); }

	public synchronized Project getProject(String projectName) {
		if (projectName == null) return null;
		Project p = projects.get(projectName);
		if (p == null) {
			p = new Project(this, projectName);
			projects.put(projectName, p);
		}
		return p;
	}
}
