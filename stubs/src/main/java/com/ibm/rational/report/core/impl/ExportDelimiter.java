/*
 * Stand-in for the report framework's ExportDelimiter (report.core.impl): a column separator and the
 * text that shows it.
 */
package com.ibm.rational.report.core.impl;

public class ExportDelimiter {
	private final String delimiterString_;
	private final String displayString_;

	public ExportDelimiter(String delimiterString, String displayString) {
		delimiterString_ = delimiterString;
		displayString_ = displayString;
	}

	public String getDelimiterString() {
		return delimiterString_;
	}

	public String getDisplayString() {
		return displayString_;
	}
}
