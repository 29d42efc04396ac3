// Stand-in for the repository client's PasswordUtils (outside JRS client library). It knows no encryption scheme:
// an encrypted password is refused with an error that says so; write the password in plain text instead.
package com.ibm.rdm.repository.client.impl;

public class PasswordUtils {
	public static String decrypt(String encrypted) {
		IllegalArgumentException e = new IllegalArgumentException(
				"Encrypted passwords are not supported here: write the functional user's password in plain text (without braces)");
		com.ibm.rdm.core.RDMPlatform.log("com.ibm.rdm.repository.client", e);
		throw e;
	}
}
