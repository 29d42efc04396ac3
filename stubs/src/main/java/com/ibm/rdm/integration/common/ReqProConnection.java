// Stand-in for the ReqPro integration layer (outside product): a repository project's link to a ReqPro project, kept in the repository's ReqPro connections collection
// (one resource per project: server, ReqPro project, user, password, push and pull flags, last sync time).
package com.ibm.rdm.integration.common;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class ReqProConnection {
	private final Repository repository;
	private final String path;
	private final Properties p;

	private ReqProConnection(Repository repository, Res r) {
		this.repository = repository;
		this.path = r.path;
		this.p = r.meta;
	}

	public static ReqProConnection getReqProConnection(Repository repository, String projectName) {
		for (ReqProConnection c : getRepoConnections(repository)) if (c.getProjectName().equals(projectName)) return c;
		return null;
	}

	/** The repository's connections, or null when none is configured. */
	public static List<ReqProConnection> getRepoConnections(Repository repository) {
		List<ReqProConnection> out = new ArrayList<ReqProConnection>();
		for (Res r : LocalRepositoryStore.list(repository.getReqProConnectionsCollectionUrl().getPath() + "/")) {
			if (!r.archived()) out.add(new ReqProConnection(repository, r));
		}
		return out.isEmpty() ? null : out;
	}

	public String getProjectName() { return p.getProperty("project"); }
	public boolean getPushToReqPro() { return Boolean.parseBoolean(p.getProperty("push")); }
	public boolean getPullFromReqPro() { return Boolean.parseBoolean(p.getProperty("pull")); }
	public String getReqProServer() { return p.getProperty("server"); }
	public String getReqProProject() { return p.getProperty("reqproProject"); }
	public String getReqProUserName() { return p.getProperty("user", ""); }
	public String getReqProPassword() { return p.getProperty("password", ""); }
	public String getLastReqProSync() { return p.getProperty("lastSync", ""); }
	public void setLastReqProSync(String timestamp) { p.setProperty("lastSync", timestamp); }

	/** The address ReqPro links back to for a requirement of the repository: the requirement's URL. */
	public URL getAddressURL(URL requirement) { return requirement; }

	public void save() {
		Properties changed = new Properties();
		changed.setProperty("lastSync", getLastReqProSync());
		LocalRepositoryStore.put(path, null, null, changed, repository.getUserId());
	}
}
