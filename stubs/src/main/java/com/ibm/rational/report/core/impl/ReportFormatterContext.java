/*
 * Stand-in for the report framework's ReportFormatterContext (report.core.impl): the state of one
 * formatting run (report, output and named properties).
 */
package com.ibm.rational.report.core.impl;

import com.ibm.rational.report.core.ClientReport;
import com.ibm.rational.report.core.ReportOutput;

import java.util.HashMap;
import java.util.Map;

public class ReportFormatterContext {
	private final ClientReport report_;
	private final ReportOutput output_;
	private final Map<String, Object> properties_ = new HashMap<>();

	public ReportFormatterContext(ClientReport report, ReportOutput output) {
		report_ = report;
		output_ = output;
	}

	public ClientReport getReport() {
		return report_;
	}

	public ReportOutput getOutput() {
		return output_;
	}

	public Object getProperty(String key) {
		return properties_.get(key);
	}

	public void setProperty(String key, Object value) {
		properties_.put(key, value);
	}
}
