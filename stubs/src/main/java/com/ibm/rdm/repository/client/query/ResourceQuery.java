// Stand-in for the repository client's query API (outside JRS client library): parameters on a resource's project and MIME type.
package com.ibm.rdm.repository.client.query;

import com.ibm.rdm.repository.client.Project;

public class ResourceQuery {
	public static QueryParameter<Project> newProjectParameter() { return new QueryParameter<Project>("project") {}; }
	public static QueryParameter<String> newMimeTypesParameter() { return new QueryParameter<String>("mime") {}; }
}
