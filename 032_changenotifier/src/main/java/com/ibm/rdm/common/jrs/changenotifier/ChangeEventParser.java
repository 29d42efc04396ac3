/*
 * Turns a DOM feed of change events into ChangeEventEntry objects gathered in a Results holder.
 * parseFeed walks the feed's direct children. It makes an entry for each entry element and records
 * the next-page link, the reported collection size and the feed's updated time. parseEntry and
 * parseSingleEntry then fill each entry from link elements told apart by rel, or from plain
 * source, before and after elements. Results.repositoryURL must be set before parsing, because
 * relative links are resolved against it.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.repository.client.query.XQueryResultsParser;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChangeEventParser {
	
	/**
	 * The Z zone takes an offset without a colon, such as +0200, so timestamps are rewritten to
	 * that form before parsing.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"; //$NON-NLS-1$

	/**
	 * Collects parsed entries plus page data; size stays -1 when the feed has no collectionSize,
	 * and next stays null when it has no next link.
	 */
	public static class Results {
		
		ArrayList<ChangeEventEntry> entries = new ArrayList<ChangeEventEntry>();
		URL repositoryURL;
		Date dateRetrieved;
		int size = -1;
		URL next;
		
		public Results() {
			
		}
		
		/**
		 * Uses the given list itself, so later changes to either list are shared.
		 */
		public Results(ArrayList<ChangeEventEntry> entries) {
			this.entries = entries;
		}
		
		public URL getRepositorityURL() {
			return repositoryURL;
		}
		
		public void setRepositoryURL(URL url) {
			this.repositoryURL = url;
		}
		
		public ArrayList<ChangeEventEntry> getEntries() {
			return entries;
		}
		
		public Date getDateRetrieved() {
			return dateRetrieved;
		}
		
		public void setDateRetrieved(Date date) {
			this.dateRetrieved = date;
		}
		
		public URL getNext() {
			return this.next;
		}
		
		public int getSize() {
			return size;
		}
		
	}
	
	/**
	 * Entries are appended in document order, so reusing a Results keeps adding to it; a later
	 * updated or collectionSize element overwrites an earlier one.
	 */
	public static void parseFeed(Node feed, Results results) {
		
		NodeList children = feed.getChildNodes();
	
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if ("entry".equals(node.getNodeName())) { //$NON-NLS-1$
				ChangeEventEntry entry = new ChangeEventEntry();
				// The entry is added before it is filled, so an entry whose children fail to parse
				// still stays in the list, with those fields null.
				results.entries.add(entry);
				parseEntry(entry, node, results);
		    } else if ("link".equals(node.getNodeName()) && "next".equals(getAttribute(node, "rel"))) { //$NON-NLS-1$ //$NON-NLS-2$
		    	String href = getAttribute(node, "href"); //$NON-NLS-1$
		    	try {
			    	URI nextURI = new URI(href);
		    		results.next = results.repositoryURL.toURI().resolve(nextURI).toURL();
				} catch (Exception e) {
					RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e.getMessage(), e, IStatus.ERROR);
				}
		    } else if ("jrs:collectionSize".equals(node.getNodeName())) { //$NON-NLS-1$
		    	// Text with non-digits or surrounding whitespace makes parseInt throw, and that
		    	// exception leaves parseFeed.
		    	results.size = Integer.parseInt(node.getTextContent());
		    } else if ("updated".equals(node.getNodeName())) { //$NON-NLS-1$
		    	String value = node.getTextContent();
		    	// Removes the colon from the offset, so 2010-05-04T10:15:30+02:00 becomes
		    	// 2010-05-04T10:15:30+0200.
		    	if (value.charAt(value.length()-3) == ':') {
		    		value = value.substring(0,value.length()-3) + value.substring(value.length()-2);
		    	} 
				Date date = DateFormatUtil.parse(DATE_FORMAT, value, Locale.US);
		    	// This feed-level time is what ChangeEventUtil later uses as its cut-off for
		    	// events.
		    	results.setDateRetrieved(date);
		    }
		}
		
	}
	
	/**
	 * Each child is handled on its own, so a URISyntaxException only skips the field it was
	 * setting and the rest of the entry is still filled.
	 */
	public static void parseEntry(ChangeEventEntry entry, Node entryNode, Results results) {
		
		NodeList children = entryNode.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);	
			try {
				parseSingleEntry(entry, node, results);
			} catch (URISyntaxException e) {
				RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e.getMessage(), e, IStatus.ERROR);
			}
		}		
		
	}

	/**
	 * Non-element nodes such as whitespace text are ignored. A later matching element overwrites
	 * an earlier one, so a source element that follows a source link replaces its resource URI.
	 * Any element not recognised is searched through parseEntry, so fields nested inside wrapper
	 * elements are still found.
	 */
	public static void parseSingleEntry(ChangeEventEntry entry, Node node, Results results) throws URISyntaxException {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			String name = node.getNodeName();
			if ("author".equals(name)) { //$NON-NLS-1$
				String value = node.getTextContent();
				entry.setUserId(value);
			} else if ("updated".equals(name)) { //$NON-NLS-1$
				String value = node.getTextContent();
				StringBuffer fireTimeFixed = new StringBuffer(value);
				// Same colon removal as for the feed's updated time.
				if (fireTimeFixed.charAt(fireTimeFixed.length()-3) == ':') {
					fireTimeFixed.replace(fireTimeFixed.length()-3, fireTimeFixed.length(), fireTimeFixed.substring(fireTimeFixed.length()-2));
				}
				entry.setDateModified(DateFormatUtil.parse(DATE_FORMAT, fireTimeFixed.toString(), Locale.US));
			} else if ("link".equals(name) && "self".equals(getAttribute(node, "rel"))) { //$NON-NLS-1$ //$NON-NLS-2$
				String value = getAttribute(node, "href"); //$NON-NLS-1$
				// A prefixed href keeps only the last slash of the prefix: /jazz/resources//abc
				// becomes /abc, which then resolves against the root of the repository URL.
				String prefix = "/jazz/resources//"; //$NON-NLS-1$
				if (value != null && value.startsWith(prefix))
					value = value.substring(prefix.length() -1);
				try {
					// Only a MalformedURLException from toURL is logged here.
					URL changeEventURL = results.repositoryURL.toURI().resolve(value).toURL();
					entry.setChangeEventURL(changeEventURL);
				} catch (MalformedURLException e) {
					RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e.getMessage(), e, IStatus.ERROR);
				}
			} else if ("link".equals(name) && "http://jazz.net/xmlns/v0.6#source".equals(getAttribute(node, "rel"))) { //$NON-NLS-1$ //$NON-NLS-2$
				String value = getAttribute(node, "href"); //$NON-NLS-1$
				// An invalid href throws before the type line runs, so the MIME type is also left
				// unset.
				entry.setResourceURI(new URI(value));
				value = getAttribute(node, "type"); //$NON-NLS-1$
				entry.setResourceMimeType(value);
			} else if ("source".equals(name)) { //$NON-NLS-1$
				// The element form has the URI in rdf:resource and the MIME type as its text; when
				// either is absent or empty, that field keeps its earlier value.
				String value = getAttribute(node, "rdf:resource"); //$NON-NLS-1$
				if (value != null)
					entry.setResourceURI(new URI(value));
				value = node.getTextContent();
				if (!XQueryResultsParser.isEmptyTextNodeValue(value)) {
					entry.setResourceMimeType(value);
				}
			} else if ("link".equals(name) && "http://jazz.net/xmlns/v0.6#before".equals(getAttribute(node, "rel"))) { //$NON-NLS-1$ //$NON-NLS-2$
				String value = getAttribute(node, "href"); //$NON-NLS-1$
				entry.setPreChangeRevision(new URI(value));
				value = getAttribute(node, "type"); //$NON-NLS-1$
				entry.setPreChangeMimeType(value);
			} else if ("before".equals(name)) { //$NON-NLS-1$
				String value = getAttribute(node, "rdf:resource"); //$NON-NLS-1$
				if (value != null)
					entry.setPreChangeRevision(new URI(value));
				value = node.getTextContent();
				if (!XQueryResultsParser.isEmptyTextNodeValue(value)) {
					entry.setPreChangeMimeType(value);
				}
			} else if ("link".equals(name) && "http://jazz.net/xmlns/v0.6#after".equals(getAttribute(node, "rel"))) { //$NON-NLS-1$ //$NON-NLS-2$
				String value = getAttribute(node, "href"); //$NON-NLS-1$
				entry.setPostChangeRevision(new URI(value));
				value = getAttribute(node, "type"); //$NON-NLS-1$
				entry.setPostChangeMimeType(value);
			} else if ("after".equals(name)) { //$NON-NLS-1$
				String value = getAttribute(node, "rdf:resource"); //$NON-NLS-1$
				if (value != null)
					entry.setPostChangeRevision(new URI(value));
				value = node.getTextContent();
				if (!XQueryResultsParser.isEmptyTextNodeValue(value)) {
					entry.setPostChangeMimeType(value);
				}	
			} else if ("link".equals(name) && "http://jazz.net/xmlns/v0.6#owning-collection".equals(getAttribute(node, "rel"))) {  //$NON-NLS-1$//$NON-NLS-2$
				String value = getAttribute(node, "href"); //$NON-NLS-1$
				entry.setOwningCollection(new URI(value));
			} else if ("jrs:operation".equals(name)) { //$NON-NLS-1$
				String value = node.getTextContent();
				entry.setOperation(ChangeEventEntry.JRSChangeEventOperation.getOperation(value));
			} else if ("operation".equals(name)) { //$NON-NLS-1$
				String value = node.getTextContent();
				entry.setOperation(ChangeEventEntry.JRSChangeEventOperation.getOperation(value));
			} else {
				// Recurses into the element, which lets it take the same child elements at any
				// depth.
				parseEntry(entry, node, results);
			}
		}
	}
	
	/**
	 * Returns null when the attribute is absent. Names are matched as written, prefix included,
	 * such as rdf:resource. The node must be an element, because other node types have no
	 * attribute map.
	 */
	static String getAttribute(Node node, String attributeName) {
		Node attNode = node.getAttributes().getNamedItem(attributeName);
		String result = null;
		if (attNode != null)
			result = attNode.getNodeValue();
		return result;
	}

}
