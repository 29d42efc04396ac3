/*
 * Fetches a repository's change events since a given date. It follows the query feed's next links
 * page by page, then reads each event's own document and caches it by URL. Only events modified
 * before the feed's updated time are kept, and they are returned sorted by that time. The cache is
 * a static field, replaced whenever the constructor runs. The file also builds text summaries of
 * events, parses streams into DOM roots with pooled builders, and gives the current user an
 * administrator role in teams they are not yet in.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.core.Tracing;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.JRSResultsParser;
import com.ibm.rdm.repository.client.query.Query;
import com.ibm.rdm.repository.client.query.QueryProperty;
import com.ibm.rdm.repository.client.query.ResourceProperties;
import com.ibm.rdm.repository.client.query.ResultSet;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;
import com.ibm.rdm.repository.client.utils.ProjectUtil;
import com.ibm.rdm.repository.client.utils.RepositoryList;
import com.ibm.rdm.repository.client.utils.RepositoryUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChangeEventUtil {
	
	/**
	 * Created on the first call to getInstance.
	 */
	protected static ChangeEventUtil instance;
	/**
	 * Event entries keyed by URL string, with a capacity of 500.
	 */
	protected static ChangeEventCache cache;
	/**
	 * Retries allowed after the first failed page read, which gives up to four attempts in all.
	 */
	protected static final int MAX_RETRY_COUNT = 3;

	protected ChangeEventUtil() {
		cache = new ChangeEventCache(500);
	}
	
	public static ChangeEventUtil getInstance() {
		if (instance == null)
			instance = new ChangeEventUtil();
		return instance;
	}
	
	public ChangeEventParser.Results getChangeEventsSinceDate(Repository repository, Date date) throws ChangeEventException {
		
		// Formats the date like Tue, 04 May 2010 10:15:30 +0200; path encoding then escapes its
		// spaces as %20.
		String fireTimeParameter = DateFormatUtil.format("EEE, dd MMM yyyy HH:mm:ss Z", date, Locale.US); //$NON-NLS-1$
		
		ChangeEventParser.Results results = new ChangeEventParser.Results();
		
		try {
			fireTimeParameter = URIUtil.encodePath(fireTimeParameter);
		
			// The %23 escapes stop the # in the property URIs from being read as a fragment.
			String changeEventURLString = new StringBuilder(repository.getRootProjectUrl().toString())
						.append("/query?http://jazz.net/xmlns/properties/v0.6%23resource-modified-since=") //$NON-NLS-1$
						.append(fireTimeParameter)
						.append("&http://www.w3.org/1999/02/22-rdf-syntax-ns%23about=/jazz/projects/rdm/change-events/*")  //$NON-NLS-1$
						.toString(); 	

			URL changeEventQueryURL = new URL(changeEventURLString);
			
			results = readEntries(changeEventQueryURL, 0);
			
		} catch (MalformedURLException e) {
			RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e);
		} catch (URIException e) {
			RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e);
		}
		
		return results;

	}
	
	/**
	 * Phase one pages through the feed, collecting stub entries. Phase two reads each stub's own
	 * event URL. The repository is found from the query URL, and its URL is the base for resolving
	 * links. An IOException restarts the read from the first page with a higher retry count, which
	 * discards the pages already gathered. A parse error only ends the paging and keeps what was
	 * read.
	 */
	protected ChangeEventParser.Results readEntries(URL changeEventQueryURL, int retryCount) throws ChangeEventException {
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(changeEventQueryURL);
		// A one-element holder passed to every read in this call.
		Token[] token = new Token[1];
		InputStream response = null;
		Node feed = null;
		ChangeEventParser.Results results = new ChangeEventParser.Results();
		results.setRepositoryURL(repository.getUrl());
		URL nextURL = changeEventQueryURL;
		do {
			// A fresh holder for each page, so next reflects only this page and paging stops at a
			// page without a next link.
			ChangeEventParser.Results tempResults = new ChangeEventParser.Results();
			tempResults.setRepositoryURL(repository.getUrl());
			try {
				response = RepositoryClient.INSTANCE.read(nextURL, token, true);
				feed = read(response);
				ChangeEventParser.parseFeed(feed, tempResults);
				results.getEntries().addAll(tempResults.getEntries());
				// Keeps the first page's updated time, which becomes the cut-off in phase two.
				if (results.getDateRetrieved() == null)
					results.setDateRetrieved(tempResults.getDateRetrieved());
				nextURL = tempResults.getNext();
			} catch (IOException e) {
				if (changeEventQueryURL != null) {
					RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), NLS.bind(Messages.ChangeEventUtil_0, changeEventQueryURL.toString()), e, IStatus.ERROR);
				}
				if (retryCount >= MAX_RETRY_COUNT) {
					throw new ChangeEventException("Unable to read change events; maximum number of attempts reached for url: " + changeEventQueryURL.toString(), e); //$NON-NLS-1$
				}
				retryCount++;
				// Restarts from the original query URL, not from the page that failed.
				return readEntries(changeEventQueryURL, retryCount);
			} catch (SAXException e) {
				if (changeEventQueryURL != null) 
					RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), NLS.bind(Messages.ChangeEventUtil_0, changeEventQueryURL.toString()), e, IStatus.ERROR);
				nextURL = null;
			} catch (ParserConfigurationException e) {
				if (changeEventQueryURL != null) 
					RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), NLS.bind(Messages.ChangeEventUtil_0, changeEventQueryURL.toString()), e, IStatus.ERROR);
				nextURL = null;
			}
		} while (nextURL != null);
		int expectedCount = results.getSize();
		int actualCount = results.getEntries().size();
		if (expectedCount != actualCount && expectedCount > -1) {
			Tracing.message("Error retrieving the change events for " + changeEventQueryURL.toString() + "\r\n" + //$NON-NLS-1$ //$NON-NLS-2$
						"Expected: " + expectedCount + " Actual: " + actualCount); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ArrayList<ChangeEventEntry> entries = new ArrayList<ChangeEventEntry>();
		for (ChangeEventEntry entry : results.getEntries()) {
			URL changeEventURL = entry.getChangeEventURL();
			// Stubs without a self link can't be read, so they are dropped.
			if (changeEventURL == null)
				continue;
			try {
				// Events already cached, even from earlier calls, are not fetched again.
				ChangeEventEntry realEntry = cache.get(changeEventURL.toString());
				if (realEntry == null) {
					response = RepositoryClient.INSTANCE.read(changeEventURL, token);
					feed = read(response);
					ChangeEventParser.Results entryResponse = new ChangeEventParser.Results();
					entryResponse.setRepositoryURL(repository.getUrl());
					realEntry = new ChangeEventEntry();
					// Parses the event document's root as the entry itself; entryResponse only
					// supplies the base URL.
					ChangeEventParser.parseEntry(realEntry, feed, entryResponse);
					cache.put(changeEventURL.toString(), realEntry);
				}
				// Keeps only events with a time strictly before the feed's updated time, or every
				// timed event when that time is unknown; with updated at 10:15:30, an event at
				// 10:15:30 is left out.
				if (realEntry.getDateModified() != null && (results.getDateRetrieved() == null || realEntry.getDateModified().compareTo(results.getDateRetrieved()) < 0)) {
					entries.add(realEntry);
				}
			} catch (IOException e) {
				if (changeEventURL != null) 
					RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), NLS.bind(Messages.ChangeEventUtil_1, changeEventURL.toString()), e, IStatus.ERROR);
			} catch (SAXException e) {			
				if (changeEventURL != null) 
					RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), NLS.bind(Messages.ChangeEventUtil_1, changeEventURL.toString()), e, IStatus.ERROR);
			} catch (ParserConfigurationException e) {
				if (changeEventURL != null) 
					RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), NLS.bind(Messages.ChangeEventUtil_1, changeEventURL.toString()), e, IStatus.ERROR);
			}
		}
		// Sorts oldest first; the sort is stable, so equal times keep their feed order.
		Collections.sort(entries, comparator);
		ChangeEventParser.Results fullResults = new ChangeEventParser.Results(entries);
		fullResults.setRepositoryURL(repository.getUrl());
		fullResults.setDateRetrieved(results.getDateRetrieved());
		return fullResults;
	}
	
	/**
	 * Compares by modification date and treats any pair with a null date as equal.
	 */
	static Comparator<ChangeEventEntry> comparator = (new Comparator<ChangeEventEntry>() {
		public int compare(ChangeEventEntry event1, ChangeEventEntry event2) {
			if (event1.getDateModified() != null && event2.getDateModified() != null)
				return event1.getDateModified().compareTo(event2.getDateModified());
			return 0;
		}
	});
	/**
	 * Joins one CRLF-ended line per event in list order; an empty list gives an empty string.
	 */
	public String getChangeEventSummary (List<ChangeEventEntry> events) {
		
		StringBuffer sb = new StringBuffer();
		for (ChangeEventEntry event : events) {
			sb.append(getChangeEventSummary(event));
		}
		
		return sb.toString();
	}
	
	public String getChangeEventSummary (ChangeEventEntry event) {
		return new StringBuilder(event.getOperation().name())
			.append(" ") //$NON-NLS-1$
			.append(event.getResourceURI().toString())
			.append(" ") //$NON-NLS-1$
			.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(event.getDateModified())) //$NON-NLS-1$
			.append(" ") //$NON-NLS-1$
			.append(event.changeEventURL.toString())
			.append("\r\n") //$NON-NLS-1$
			.toString();
	}
	
	/**
	 * Borrows a pooled builder and returns the document's first non-comment child, or null when no
	 * builder is available. The builder goes back to the pool even if parsing throws.
	 */
	public Node read(InputStream input) throws IOException, SAXException, ParserConfigurationException {
 
		DocumentBuilder parser = null;
		Node root = null;
		
		try {
			parser = JRSResultsParser.getDocumentBuilder();
	        if (parser != null) {
	            // Clears state left from the builder's previous use.
	            parser.reset();
	            InputSource source = new InputSource(input);
	            Document document = parser.parse(source);
	           	// Removes leading comment nodes until the first child is something else, such as
	           	// the root element.
	           	for (root = document.getFirstChild(); root.getNodeType() == Node.COMMENT_NODE; root = document.getFirstChild())
	                document.removeChild(root);
	        }
	        
	        return root;
		} finally {
			if (parser != null)
				JRSResultsParser.returnDocumentBuilder(parser);
		}
	}
	
	/**
	 * Add the local user to all the rdm projects/teams in the given repository 
	 * @param repository the repository containing the projects/teams to add the user to
	 * @return true if the user was added to at least one new project, false otherwise
	 */
	public synchronized boolean addFunctionalUserToAllProjects(Repository repository) {
		try {
			final URL teamsURL = repository.getTeamsUrl();
			// The query lists the teams found at the repository's teams URL, sorted by title.
			Query query = new Query() {
				@Override
				protected URL getQueryBaseUrl() {
					return teamsURL;
				}
			};
			query.setRepository(repository);
			query.setSortBy(new QueryProperty[] {ResourceProperties.TITLE});
			ResultSet projectResults = query.run(null);
			RepositoryUtil.RepositoryUser user = RepositoryUtil.getInstance().getUser(repository, repository.getUserId());
			boolean addedUserToAProject = false;
			// When the user isn't found, nothing is added and the method returns false.
			if (user != null) {
				for (Entry entry : projectResults.getEntries()) {
					String teamPath = ProjectUtil.getTeamPath(repository, entry.getTitle());
					// Compares by the team path built from each title, so a role is added only
					// where the user isn't a member yet.
					if (!user.getProjects().contains(teamPath)) {
						ProjectUtil.getInstance().addRoleAssignment(entry.getTitle(), repository, repository.getUserId(), Repository.Role.ADMINISTRATOR, false);
						addedUserToAProject = true;
					}
				}
			}
			return addedUserToAProject;
		} catch (MalformedURLException e) {
			RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e);
		} catch (IOException e) {
			RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e);
		}
		return false;
	}
	
}
