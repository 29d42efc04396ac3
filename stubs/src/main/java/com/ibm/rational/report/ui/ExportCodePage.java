/*
 * Stand-in for the report UI's ExportCodePage (report.ui): a code page (a Java charset name) an export
 * can be written in, and its display text.
 */
package com.ibm.rational.report.ui;

public class ExportCodePage {
	private final String codePageString_;
	private final String displayString_;

	public ExportCodePage(String codePageString, String displayString) {
		codePageString_ = codePageString;
		displayString_ = displayString;
	}

	public String getCodePageString() {
		return codePageString_;
	}

	public String getDisplayString() {
		return displayString_;
	}
}
