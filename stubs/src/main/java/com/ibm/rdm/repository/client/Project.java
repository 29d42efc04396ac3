// Stand-in for the repository client's Project (outside JRS client library): a named project (team area) of a
// repository; equal by repository URL and name.
package com.ibm.rdm.repository.client;

public class Project {
	private final Repository repository;
	private final String name;

	public Project(Repository repository, String name) {
		this.repository = repository;
		this.name = name;
	}

	public String getName() { return name; }
	public Repository getRepository() { return repository; }

	/** The project's service document; null when the repository user is not a member of the project. */
	public ProjectServiceDocument getServiceDocument() {
		if (com.ibm.rdm.repository.client.impl.LocalRepositoryStore.team(name).getProperty(repository.getUserId()) == null) return null;
		return new ProjectServiceDocument(this);
	}

	public boolean equals(Object o) {
		return o instanceof Project && ((Project) o).name.equals(name)
				&& ((Project) o).repository.getUrl().toString().equals(repository.getUrl().toString());
	}

	public int hashCode() { return name.hashCode(); }

	public String toString() { return name; }
}
