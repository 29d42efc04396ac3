// Stand-in for the repository client's query API (outside JRS client library): reads result feeds (pooled DOM parsers) into entries.
package com.ibm.rdm.repository.client.query;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JRSResultsParser {
	private static final Deque<DocumentBuilder> pool = new ArrayDeque<DocumentBuilder>();

	public static synchronized DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilder b = pool.poll();
		return b != null ? b : DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	public static synchronized void returnDocumentBuilder(DocumentBuilder builder) {
		if (builder != null) pool.push(builder);
	}

	/** The document element of the stream's XML. */
	public static Node read(InputStream input) throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilder b = getDocumentBuilder();
		try {
			b.reset();
			Document d = b.parse(input);
			return d.getDocumentElement();
		} finally {
			returnDocumentBuilder(b);
		}
	}

	/** Adds one entry per entry element of the feed: its id (URL) and content text. */
	public static void parseFeed(Node feed, ResultSet results) {
		NodeList children = feed.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if ("entry".equals(n.getNodeName())) {
				Entry e = (Entry) results.newEntry();
				NodeList fields = n.getChildNodes();
				for (int j = 0; j < fields.getLength(); j++) {
					Node f = fields.item(j);
					if ("id".equals(f.getNodeName())) {
						try {
							e.setUrl(results.getBaseUrl() != null ? new URL(results.getBaseUrl(), f.getTextContent().trim()) : new URL(f.getTextContent().trim()));
						} catch (MalformedURLException ex) {
							// an id that is no URL leaves the entry without one
						}
					} else if ("content".equals(f.getNodeName())) {
						e.setProperty(CommentsQuery.TEXT, f.getTextContent());
					}
				}
				results.getEntries().add(e);
			} else if (n.getNodeName().endsWith("collectionSize")) {
				results.resultSize = Integer.parseInt(n.getTextContent().trim());
			}
		}
	}
}
