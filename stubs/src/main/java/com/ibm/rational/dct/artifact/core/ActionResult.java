/*
 * Stand-in for the defect-tracking framework's ActionResult (dct artifact core): what a provider
 * action answered.
 */
package com.ibm.rational.dct.artifact.core;

public class ActionResult {
	private final String message_;
	private final boolean error_;
	private final boolean passwordExpired_;

	public ActionResult(String message, boolean error, boolean passwordExpired) {
		message_ = message;
		error_ = error;
		passwordExpired_ = passwordExpired;
	}

	public String getMessage() {
		return message_;
	}

	public boolean isError() {
		return error_;
	}

	public boolean isPasswordExpired() {
		return passwordExpired_;
	}
}
