// Stand-in for the repository client's message bundle class (outside JRS client library).
package com.ibm.rdm.repository.client;

public class Messages {
	public static String ExtendedResourceArtifactHelper_0 = "The extended resource {0} for {1} already exists";
}
