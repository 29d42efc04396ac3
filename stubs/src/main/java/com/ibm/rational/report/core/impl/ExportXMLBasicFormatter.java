/*
 * Stand-in for the report framework's ExportXMLBasicFormatter (report.core.impl): builds a DOM document
 * (a "report" root; the header, then the body, which subclasses may replace) and writes it as XML, or
 * as whatever its XSL style sheet makes of it. Its own header is a queryInfo element, its body one
 * record per row with one field per column.
 */
package com.ibm.rational.report.core.impl;

import com.ibm.rational.dct.artifact.core.ProviderException;
import com.ibm.rational.report.core.ClientReport;
import com.ibm.rational.report.core.ReportFormatter;
import com.ibm.rational.report.core.ReportOutput;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.emf.common.notify.impl.NotifierImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportXMLBasicFormatter extends NotifierImpl implements ReportFormatter {
	private static final String DOCUMENT = "ExportXMLBasicFormatter.document";
	private static final String ELEMENT_STACK = "ExportXMLBasicFormatter.elementStack";

	public String getName() {
		return "XML";
	}

	public void format(ClientReport report, ReportOutput output) throws ProviderException {
		format(createReportFormatterContext(report, output));
	}

	protected ReportFormatterContext createReportFormatterContext(ClientReport report, ReportOutput output) {
		return new ReportFormatterContext(report, output);
	}

	public void format(ReportFormatterContext context) throws ProviderException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement("report"));
			context.setProperty(DOCUMENT, document);
			context.setProperty(ELEMENT_STACK, new Stack());
		} catch (Exception e) {
			throw new ProviderException("Cannot create the XML document", e);
		}
		addHeader(context);
		addBody(context);
		String text;
		try {
			text = createExportString(context);
		} catch (IllegalStateException e) {
			throw new ProviderException(e.getMessage(), e.getCause());
		}
		context.getOutput().write(text, context.getReport().getReportFormat().getCodePage());
	}

	protected void addHeader(ReportFormatterContext context) throws ProviderException {
		Element queryInfo = createElement(getDocument(context), "queryInfo");
		queryInfo.setAttribute("name", context.getReport().getName());
		getDocument(context).getDocumentElement().appendChild(queryInfo);
	}

	protected void addBody(ReportFormatterContext context) throws ProviderException {
		ClientReport report = context.getReport();
		Element records = createElement(getDocument(context), "records");
		appendChild(getCurrentElement(context), records);
		for (List<String> row : report.getRows()) {
			Element record = createElement(getDocument(context), "record");
			appendChild(records, record);
			for (int i = 0; i < row.size(); i++) {
				Element field = createElementWithValue(getDocument(context), "field", row.get(i));
				field.setAttribute("name", report.getColumns().get(i));
				appendChild(record, field);
			}
		}
	}

	/** The document as XML text; formatters with a style sheet return xslTransform(context). */
	protected String createExportString(ReportFormatterContext context) {
		return transform(context, null);
	}

	protected String xslTransform(ReportFormatterContext context) {
		try {
			return transform(context, getStyleSheetURL(context));
		} catch (MalformedURLException e) {
			throw new IllegalStateException("No style sheet: " + e.getMessage(), e);
		}
	}

	private String transform(ReportFormatterContext context, URL styleSheet) {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer;
			if (styleSheet == null) {
				transformer = factory.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			} else {
				try (InputStream in = styleSheet.openStream()) {
					transformer = factory.newTransformer(new StreamSource(in, styleSheet.toString()));
				}
			}
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(getDocument(context)), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write the report: " + e, e);
		}
	}

	/** The style sheet named by the report's format. */
	protected String getStyleSheet(ReportFormatterContext context) {
		return context.getReport().getReportFormat().getStyleSheet();
	}

	protected URL getStyleSheetURL(ReportFormatterContext context) throws MalformedURLException {
		String styleSheet = getStyleSheet(context);
		if (styleSheet == null)
			throw new MalformedURLException("the report format names no style sheet");
		return new URL(styleSheet);
	}

	protected Document getDocument(ReportFormatterContext context) {
		return (Document) context.getProperty(DOCUMENT);
	}

	protected Stack getElementStack(ReportFormatterContext context) {
		return (Stack) context.getProperty(ELEMENT_STACK);
	}

	/** The element on top of the stack, or the document's root when the stack is empty. */
	protected Element getCurrentElement(ReportFormatterContext context) {
		Stack stack = getElementStack(context);
		return stack.isEmpty() ? getDocument(context).getDocumentElement() : (Element) stack.peek();
	}

	protected Element createElement(Document document, String name) {
		return document.createElement(name);
	}

	protected Element createElementWithValue(Document document, String name, String value) {
		Element element = document.createElement(name);
		element.appendChild(document.createTextNode(value == null ? "" : value));
		return element;
	}

	protected void appendChild(Element parent, Element child) {
		parent.appendChild(child);
	}
}
