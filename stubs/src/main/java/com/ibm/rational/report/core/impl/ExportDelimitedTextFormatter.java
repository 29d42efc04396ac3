/*
 * Stand-in for the report framework's delimited-text formatter (report.core.impl): one line of column
 * names, then one line per row, the values joined by the format's column separator, written in the
 * format's code page.
 */
package com.ibm.rational.report.core.impl;

import com.ibm.rational.dct.artifact.core.ProviderException;
import com.ibm.rational.report.core.ClientReport;
import com.ibm.rational.report.core.ReportFormat;
import com.ibm.rational.report.core.ReportFormatter;
import com.ibm.rational.report.core.ReportOutput;

import java.util.List;

import org.eclipse.emf.common.notify.impl.NotifierImpl;

public class ExportDelimitedTextFormatter extends NotifierImpl implements ReportFormatter {
	public String getName() {
		return "Delimited text";
	}

	public void format(ClientReport report, ReportOutput output) throws ProviderException {
		ReportFormat format = report.getReportFormat();
		StringBuilder text = new StringBuilder();
		appendLine(text, report.getColumns(), format.getColumnSeparator());
		for (List<String> row : report.getRows())
			appendLine(text, row, format.getColumnSeparator());
		output.write(text.toString(), format.getCodePage());
	}

	private static void appendLine(StringBuilder text, List<String> values, String separator) {
		text.append(String.join(separator, values)).append(System.lineSeparator());
	}
}
