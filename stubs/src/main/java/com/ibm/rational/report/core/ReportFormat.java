/*
 * Stand-in for the report framework's ReportFormat (report.core): the settings of one export (column
 * separator, code page, style sheet).
 */
package com.ibm.rational.report.core;

public class ReportFormat {
	private String columnSeparator_ = "\t";
	private String codePage_ = "UTF-8";
	private String styleSheet_;

	public String getColumnSeparator() {
		return columnSeparator_;
	}

	public void setColumnSeparator(String columnSeparator) {
		columnSeparator_ = columnSeparator;
	}

	public String getCodePage() {
		return codePage_;
	}

	public void setCodePage(String codePage) {
		codePage_ = codePage;
	}

	public String getStyleSheet() {
		return styleSheet_;
	}

	public void setStyleSheet(String styleSheet) {
		styleSheet_ = styleSheet;
	}
}
