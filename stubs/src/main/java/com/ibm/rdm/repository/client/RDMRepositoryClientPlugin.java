// Stand-in for the repository client's bundle activator (outside JRS client library): only its id is used.
package com.ibm.rdm.repository.client;

public class RDMRepositoryClientPlugin {
	public static String getPluginId() { return "com.ibm.rdm.repository.client"; }
}
