// Stand-in for the repository client's query API (outside JRS client library): reads one comment entry.
package com.ibm.rdm.repository.client.query;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JRSCommentsParser {
	/** Fills the entry from a comment's entry element: its text and the resource it comments. */
	public static void parseEntry(Entry entry, Node entryNode, ResultSet results) {
		NodeList fields = entryNode.getChildNodes();
		for (int i = 0; i < fields.getLength(); i++) {
			Node f = fields.item(i);
			if ("content".equals(f.getNodeName())) entry.setProperty(CommentsQuery.TEXT, f.getTextContent());
			else if ("resource".equals(f.getNodeName())) entry.setProperty(CommentsQuery.RESOURCE_URI, f.getTextContent().trim());
		}
	}
}
