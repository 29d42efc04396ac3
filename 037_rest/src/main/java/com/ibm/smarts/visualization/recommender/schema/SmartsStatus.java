/*
 * Lists the status codes of the user actions service's answers, each with the number sent over the
 * wire and a fixed message.
 */
package com.ibm.smarts.visualization.recommender.schema;

/**
 * Status codes of the user actions service's answers; the value is the wire code.
 */
public enum SmartsStatus {

	/**
	 * The wire codes are not the ordinals and are not contiguous, so reordering or inserting
	 * constants leaves every code unchanged.
	 */
	OK(0, "The request was completed successfully"),
	SMARTS_MODULE_NOT_FOUND(2, "Smarts module not found"),
	JSON_ERROR_IN_INPUT(4, "JSON error in input"),
	MISSING_REQUIRED_PARAMETERS(6, "One of sourceModuleId, sourceModuleURI or sourceModule must be specified"),
	MISSING_ACTION(10, "No user action was given"),
	ERROR(100, "We were unable to process your request due to an unknown error");

	private final int value;
	private final String details;

	SmartsStatus(int value, String details) {
		this.value = value;
		this.details = details;
	}

	/**
	 * Send this value, not ordinal(), as the status code.
	 */
	public int getValue() {
		return value;
	}

	public String getDetails() {
		return details;
	}
}
