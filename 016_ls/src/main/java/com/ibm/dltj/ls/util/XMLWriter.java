/*
 * Writes indented XML text to a PrintWriter through start, attribute, text and end calls. A start
 * tag is left open after its name so that attributes and namespace declarations can follow; the
 * next child, text, comment or end call closes it. A stack of open element names supplies both the
 * end tag names and the indentation depth, and a line-head flag makes indentation happen only at
 * the start of a line. Callers must balance start and end calls and write attributes only while a
 * start tag is still open.
 */
package com.ibm.dltj.ls.util;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class XMLWriter {

	static String getCopyright() {
		return "\n\n" + "(C) Copyright Sample Company 2003, 2008." + "\n\n";
	}
	
	private final PrintWriter writer;
	/**
	 * Maps namespace URI to prefix, filled by writeNamespace; the prefixed overloads use the URI
	 * itself as the prefix when it is unmapped.
	 */
	private final Map<String, String> namespaces = new HashMap<String, String>();
	private final Stack<String> elementNames = new Stack<String>();

	/**
	 * True while "<name" has been written but its closing '>' has not.
	 */
	private boolean isInStartElementTag = false;
	private boolean isLineHead = true;
	
	public XMLWriter(PrintWriter writer) {
		this.writer = writer;
	}
	
	public void flush() {
		writer.flush();
	}
	
	public void close() {
		writer.close();
	}
	
	public void writeProcessingInstruction(String target, String data) {
		writer.print("<?" + target + ' ' + data + "?>");
		newLine();
	}
	
	public void writeStartDocument() {
		writer.print("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		newLine();
	}
	
	public void writeEndDocument() {
		writer.flush();
	}
	
	public void writeStartElement(String localName) {
		if (isInStartElementTag) {
			writer.print('>');
			newLine();
			isInStartElementTag = false;
		}

		tab();
		writer.print('<');
		writer.print(localName);
		isInStartElementTag = true;
		isLineHead = false;
		
		// Pushed after tab, so a start tag is indented by the number of its ancestors.
		elementNames.push(localName);
	}
	
	public void writeStartElement(String namespaceURI, String localName) {
		String prefix = namespaces.get(namespaceURI);		
		writeStartElement((prefix != null ? prefix : namespaceURI) + ':' + localName);
	}
	
	/**
	 * Popped before tab, so an end tag lines up with its start tag. start("a") then end() prints
	 * "<a/>", while start("a"), text "x", end() prints "<a>x</a>" on one line.
	 */
	public void writeEndElement() {
		String element = elementNames.pop();
		
		if (isInStartElementTag) {
			writer.print("/>");
			newLine();
			isInStartElementTag = false;
		}
		else {
			tab();
			writer.print("</");
			writer.print(element);
			writer.print('>');
			newLine();
		}
	}
	
	public void writeAttribute(String localName, String value) throws IllegalStateException {
		writer.print(' ');
		writer.print(localName);
		writer.print("=\"");
		// Only the value is escaped; names, namespace URIs and comment data are written as given.
		writer.print(escape(value));
		writer.print('"');
		isLineHead = false;
	}
	
	public void writeAttribute(String namespaceURI, String localName, String value) throws IllegalStateException {
		String prefix = namespaces.get(namespaceURI);
		writeAttribute((prefix != null ? prefix : namespaceURI) + ':' + localName, value);
	}
	
	public void writeNamespace(String prefix, String namespaceURI) {
		writer.print(" xmlns:");
		writer.print(prefix);
		writer.print("=\"");
		writer.print(namespaceURI);
		writer.print('"');
		isLineHead = false;
		namespaces.put(namespaceURI, prefix);
	}
	
	public void writeCharacters(String text) {
		if (text.length() == 0) {
			return;
		}
			
		// Unlike the other closing paths, no newline is written here, so text stays on the same
		// line as its start tag, and the following end tag is not indented.
		if (isInStartElementTag) {
			writer.print('>');
			isInStartElementTag = false;
		}

		writer.print(escape(text));
		isLineHead = false;
	}
	
	public void writeComment(String data) {
		if (data.length() == 0) {
			return;
		}
			
		if (isInStartElementTag) {
			writer.print('>');
			newLine();
			isInStartElementTag = false;
		}

		tab();
		writer.print("<!--");
		writer.print(data);
		writer.print("-->");
		newLine();
	}
	
	// indents by the current element depth, only at the start of a line
	private void tab() {
		// Only at the start of a line; mid-line tags such as an end tag after text get no tabs.
		if (!isLineHead) {
			return;
		}

		for (int i = 0; i < elementNames.size(); i++) {
			writer.print('\t');
		}		
	}
	
	private void newLine() {
		writer.println();
		isLineHead = true;
	}
	
	/**
	 * "&" is replaced first so that the entities produced by later replacements are not escaped
	 * again; for example, "<" becomes "&lt;", not "&amp;lt;".
	 */
	private String escape(String value) {
		return value
			.replaceAll("&", "&amp;")
			.replaceAll("<", "&lt;")
			.replaceAll(">", "&gt;")
			.replaceAll("\"", "&quot;");
	}
}
