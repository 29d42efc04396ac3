/*
 * Stand-in for the report framework's ClientReport (report.core): the rows of a query result (with
 * their column names) and the format they are exported in.
 */
package com.ibm.rational.report.core;

import java.util.List;

public class ClientReport {
	private final String name_;
	private final List<String> columns_;
	private final List<List<String>> rows_;
	private ReportFormat reportFormat_ = new ReportFormat();

	public ClientReport(String name, List<String> columns, List<List<String>> rows) {
		name_ = name;
		columns_ = columns;
		rows_ = rows;
	}

	public String getName() {
		return name_;
	}

	public List<String> getColumns() {
		return columns_;
	}

	public List<List<String>> getRows() {
		return rows_;
	}

	public ReportFormat getReportFormat() {
		return reportFormat_;
	}

	public void setReportFormat(ReportFormat reportFormat) {
		reportFormat_ = reportFormat;
	}
}
