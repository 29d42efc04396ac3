/*
 * Checks the details-form HTML export in two stages. An anonymous formatter subclass serializes
 * the intermediate XML document to a string and then delegates to the inherited export. The test
 * compares that XML in full and checks parts of the HTML produced through the report's XSL style
 * sheet. A real SWT shell hosts the sample tab form, so the test needs a display and disposes the
 * shell at the end.
 */
package com.ibm.rational.dct.ui.export;

import static com.ibm.rational.dct.ui.UiTestSupport.display;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.dct.ui.examples.ProblemTrackingUIHost;
import com.ibm.rational.report.core.ClientReport;
import com.ibm.rational.report.core.ReportOutput;
import com.ibm.rational.report.core.impl.ReportFormatterContext;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DetailsFormHTMLFormatterTest {
	@TempDir
	Path dir;

	@Test
	void tabFormGivesTheXmlDocumentAndThroughTheStyleSheetHtml() throws Exception {
		Shell shell = new Shell(display());
		try {
			// A one-element array lets the anonymous subclass hand the serialized XML back to the
			// test.
			final String[] xml = new String[1];
			DetailsFormHTMLFormatter formatter = new DetailsFormHTMLFormatter() {
				protected String createExportString(ReportFormatterContext context) {
					try {
						StringWriter out = new StringWriter();
						// An identity transform turns getDocument's DOM into text; any failure is
						// rethrown unchecked because the overriding method declares no checked
						// exception.
						TransformerFactory.newInstance().newTransformer().transform(new DOMSource(getDocument(context)), new StreamResult(out));
						xml[0] = out.toString();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
					// Delegating keeps the real export, which the HTML checks depend on.
					return super.createExportString(context);
				}
			};
			// The report title is split into recordType and name in queryInfo, as the expected XML
			// shows.
			ClientReport report = new ClientReport("Defect DEF00042", new ArrayList<>(), new ArrayList<>());
			report.getReportFormat().setStyleSheet(ProblemTrackingUIHost.BUNDLE + "xsl/DetailsForm.xsl");
			Path html = dir.resolve("details.html");
			formatter.format(ProblemTrackingUIHost.sampleTabForm(shell), report, new ReportOutput(html.toFile()));

			// Cuts off the XML declaration the transformer writes before <report>.
			String body = xml[0].substring(xml[0].indexOf("<report>"));
			// Plain fields become field elements of the Main record, while the History tab becomes
			// a record holding one nested record per row.
			assertEquals("<report><queryInfo name=\"DEF00042\" recordType=\"Defect\"/><records>"
					+ "<record name=\"Main\"><field name=\"Headline\">Wrong total; rounding</field>"
					+ "<field name=\"Keywords\">billing,rounding</field><field name=\"Priority\">Low</field></record>"
					+ "<record name=\"History\"><records>"
					+ "<record><field name=\"Date\">2024-03-01</field><field name=\"Note\">Submitted</field></record>"
					+ "<record><field name=\"Date\">2024-03-04</field><field name=\"Note\">Assigned to alice</field></record>"
					+ "</records></record></records></report>", body);
			// Whitespace runs are collapsed so the checks do not depend on the style sheet's line
			// breaks and indentation.
			String text = new String(Files.readAllBytes(html), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
			// The space in the title becomes a non-breaking space in the heading.
			assertTrue(text.contains("<h1>Defect&nbsp;DEF00042</h1>"), text);
			assertTrue(text.contains("<th align=\"left\">Priority</th><td>Low</td>"), text);
			assertTrue(text.contains("<td>2024-03-04</td><td>Assigned to alice</td>"), text);
		} finally {
			shell.dispose();
		}
	}
}
