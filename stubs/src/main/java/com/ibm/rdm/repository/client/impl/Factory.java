// Stand-in for the repository client's Factory (outside JRS client library): creates repositories and projects.
package com.ibm.rdm.repository.client.impl;

import java.net.URL;

import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.Repository;

public class Factory {
	public static Repository createRepository(String name, String userId, URL url) { return new Repository(name, userId, url); }
	public static Project createProject(Repository repository, String name) { return repository.getProject(name); }
}
