/*
 * Stand-in for the defect-tracking framework's AuthParameterList (dct artifact core): the user ID and
 * password a login sends.
 */
package com.ibm.rational.dct.artifact.core;

public class AuthParameterList {
	private final Parameter userId_;
	private final Parameter password_;

	public AuthParameterList(String userId, String password) {
		userId_ = new Parameter(new ParameterUI("User ID", 2), userId);
		password_ = new Parameter(new ParameterUI("Password", 2), password);
	}

	public Parameter getUserIdParameter() {
		return userId_;
	}

	public Parameter getPasswordParameter() {
		return password_;
	}
}
