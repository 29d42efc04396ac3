/*
 * Stand-in for the defect-tracking framework's ProviderLocation (dct artifact core): one repository a
 * user logs in to. This one checks logins against the users added to it; setOffline(true) makes it
 * unreachable, so login throws.
 */
package com.ibm.rational.dct.artifact.core;

import java.util.HashMap;
import java.util.Map;

public class ProviderLocation {
	private final String name_;
	private final Map<String, String[]> users_ = new HashMap<>();
	private boolean offline_;
	private Object authentication_;

	public ProviderLocation(String name) {
		name_ = name;
	}

	public String getName() {
		return name_;
	}

	/** Adds an account; an expired one logs in only to be told its password expired. */
	public void addUser(String userId, String password, boolean expired) {
		users_.put(userId, new String[] { password, String.valueOf(expired) });
	}

	public void setOffline(boolean offline) {
		offline_ = offline;
	}

	/** Checks the user ID and password; on success the parameter list becomes the authentication. */
	public ActionResult login(AuthParameterList auth) throws ProviderException {
		if (offline_)
			throw new ProviderException("LOC0001E-The location " + name_ + " cannot be reached");
		String userId = String.valueOf(auth.getUserIdParameter().getValue());
		String[] account = users_.get(userId);
		if (account == null || !account[0].equals(String.valueOf(auth.getPasswordParameter().getValue())))
			return new ActionResult("LOG0002E-The user ID or password is not correct", true, false);
		if (Boolean.parseBoolean(account[1]))
			return new ActionResult("The password of " + userId + " has expired", true, true);
		setAuthentication(auth);
		return new ActionResult(null, false, false);
	}

	public void setAuthentication(Object authentication) {
		authentication_ = authentication;
	}

	public Object getAuthentication() {
		return authentication_;
	}

	public void nullifyAuthentication() {
		authentication_ = null;
	}

	public String toString() {
		return name_;
	}
}
