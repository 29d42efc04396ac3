/*
 * Polls the repository's change-event feed from the last stored timestamp and turns resource,
 * wrapper and comment events into per-project "recent comments" and "recent artifacts" feeds. run
 * is the entry point: it reads the timestamp, fetches events, calls handleChangeEvents, then
 * advances the timestamp, with a semaphore letting only one run proceed at a time.
 * handleChangeEvents filters and collapses the events, batch-fetches the affected resources into
 * shared caches, and dispatches each event to a handler that records info objects per project. For
 * each touched project, the new records are merged with the last month of existing feed entries,
 * deleted items are dropped, and the XML is written back to the project's service URL. The caches
 * and URI lists are per-run state: collapseChangeEvents and fetchResources must fill them before
 * the handlers read them, and run clears them afterwards.
 */
package com.ibm.rdm.common.jrs.changehandler.recentevents;

import com.ibm.rdm.common.jrs.changehandler.recentevents.internal.Debug;
import com.ibm.rdm.common.jrs.changehandler.recentevents.nls.Messages;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventParser;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventUtil;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.core.Tracing;
import com.ibm.rdm.repository.client.ConcurrentResourceModificationException;
import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.ProjectServiceDocument;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.authentication.AuthenticationException;
import com.ibm.rdm.repository.client.impl.RecentArtifactInfo;
import com.ibm.rdm.repository.client.impl.RecentCommentInfo;
import com.ibm.rdm.repository.client.query.CommentsQuery;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.FetchProperties;
import com.ibm.rdm.repository.client.query.JRSCommentsParser;
import com.ibm.rdm.repository.client.query.JRSResultsParser;
import com.ibm.rdm.repository.client.query.MultiPurposeFetchQuery;
import com.ibm.rdm.repository.client.query.QueryProperty;
import com.ibm.rdm.repository.client.query.RecentActivityUtil;
import com.ibm.rdm.repository.client.query.ResourceProperties;
import com.ibm.rdm.repository.client.query.ResultSet;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;
import com.ibm.rdm.repository.client.utils.MimeTypeRegistry;
import com.ibm.rdm.repository.client.utils.ProjectUtil;
import com.ibm.rdm.repository.client.utils.RepositoryList;
import com.ibm.rdm.repository.client.utils.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Node;

/**
 * This class is the Change Event handler for Recent Events. It provides the ability to
 * keep track of recent comments and artifact activity.
 */
public class RecentEventsChangeHandler {

	/**
	 * Minimum gap in milliseconds (15 × 60 × 1000 = 900,000) before updateLastQueryDate rewrites
	 * the server-side timestamp.
	 */
	private static final int SERVER_TIMESTAMP_WRITE_INTERVAL = 1000 * 60 * 15; // 15min.
	/**
	 * Shared cap on entries in one written feed; it is also passed to getRecentArtifactInfos. New
	 * entries are appended before existing ones, so the oldest existing entries are the ones cut.
	 */
	private static final int MAX_FEED_ENTRY_SIZE = 1000;
	/**
	 * MIME type prefixes that exclude an event from isResourceChange and isWrapperChange. These
	 * fields are public and not final, so reassigning them changes classification everywhere.
	 */
	public static String atomEntryContentType = "application/atom+xml";
	public static String attributeGroupsStyleEntryContentType = "application/x-com.ibm.rdm.attributegroupstyle+xml";
	/**
	 * Content types sent when creating or updating the comments feed and the artifacts feed.
	 */
	public static final String RECENT_EVENTS_COMMENTS_MIME_TYPE = MimeTypeRegistry.RECENT_EVENTS_COMMENTS.getMimeType();
	public static final String RECENT_EVENTS_ARTIFACTS_MIME_TYPE = MimeTypeRegistry.RECENT_EVENTS_ARTIFACTS.getMimeType();
	
	/**
	 * Maps a relative resource URI string to its fetched Entry. fetchResources keys it with
	 * getRelativeURI(url), and the handlers look it up with entry.getResourceURI().toString(), so
	 * the two forms must match for a cache hit.
	 */
	protected HashMap<String, Entry> resourceURIEntryCache = new HashMap<String, Entry>();
	/**
	 * Project name to (resource URI to info). A project key with an empty inner map still makes
	 * handleChangeEvents process that project's feed, which is how deletes reach projects.
	 */
	protected HashMap<String, HashMap<String, RecentCommentInfo>> recentCommentInfoByProjectCache = new HashMap<String, HashMap<String,RecentCommentInfo>>();
	protected HashMap<String, HashMap<String, RecentArtifactInfo>> recentArtifactInfoByProjectCache = new HashMap<String, HashMap<String,RecentArtifactInfo>>();
	/**
	 * URIs of created or edited resources and comments, newest first, because collapseChangeEvents
	 * walks the events in reverse. This order becomes the feed order and decides which entries fit
	 * under MAX_FEED_ENTRY_SIZE.
	 */
	protected List<String> createdAndEditedUriList = new ArrayList<String>();
	/**
	 * Deleted resource and comment URIs from this batch, plus the wrapped-resource URIs of deleted
	 * wrappers. When it is non-empty, every visited project feed is checked for removals.
	 */
	protected List<String> deleteUriList = new ArrayList<String>(); 
	
	boolean timestampExists = false;
	boolean runOnce = true;
	/**
	 * Set by the constructor or by each run call; used for project lookup, feed paths and the
	 * functional-user retries.
	 */
	Repository repository;
	private static final int RETRY_MAX = 3;
	/**
	 * Counts functional-user retries made by fetchResources, the feed writers and getCommentText.
	 * It is reset only after a run completes without exception, so retries stop once three have
	 * been spent.
	 */
	private int retryCount = 0;
	
	/**
	 * Entry type and property map used by getCommentText to build the ResultSet that parses a
	 * comment.
	 */
	protected Class<? extends Entry> entryClass = Entry.class;
	protected Map<String, QueryProperty> properties = new HashMap<String, QueryProperty>();
	
	//Do not allow this job to run multiple times
	private final Semaphore inUse = new Semaphore(1, false);
	
	/**
	 * Used only to render the start date in log and trace text, for example 2-digit fields with a
	 * numeric zone offset such as +0000.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	
	public RecentEventsChangeHandler(){}
	
	public RecentEventsChangeHandler(Repository repository){
		this.repository = repository;
	}
	
	/**
	 * tryAcquire returns at once, so a call made while another run is active does nothing. On any
	 * exception the timestamp is not advanced, and the same range is read again on the next run.
	 */
	public void run(Repository repository){
		if (inUse.tryAcquire()) {
			String lastRetrievedString = null;
			try {
				this.repository = repository;
				// Null when neither a local nor a server timestamp has been stored.
				Date lastRetrieved = getLastQueryDate();
				if(lastRetrieved == null){
					// With no stored date the query starts at the current time, so events from
					// before the first run are never replayed.
					lastRetrieved = Calendar.getInstance().getTime();
			    }
				lastRetrievedString = DateFormatUtil.format(DATE_FORMAT, lastRetrieved, Locale.US);
				
				if (Debug.PERFORMANCE_RESOURCES) {
					Tracing.startPerformanceTest("Read Recent Event change events since: " + lastRetrievedString);
				}
				// Returns the entries plus the date the feed was read; the handling below uses
				// both.
				ChangeEventParser.Results changeEventResults = ChangeEventUtil.getInstance().getChangeEventsSinceDate(repository, lastRetrieved);
				if (Debug.PERFORMANCE_RESOURCES) {
					Tracing.endPerformanceTest("Read Recent Event change events since: " + lastRetrievedString, Debug.PERF_TARGET);
					Tracing.startPerformanceTest("Handle Recent Event change events since: " + lastRetrievedString + " count: " + changeEventResults.getEntries().size());					
				}
				handleChangeEvents(changeEventResults);
				// Advances to the retrieval date reported with the results, not to the local
				// clock, so the next run resumes where this query stopped. This is skipped if
				// anything above threw.
				updateLastQueryDate(changeEventResults.getDateRetrieved());
				if (Debug.PERFORMANCE_RESOURCES) {
					Tracing.endPerformanceTest("Handle Recent Event change events since: " + lastRetrievedString + " count: " + changeEventResults.getEntries().size(), Debug.PERF_TARGET);					
				}
				
				// A successful pass restores the full retry budget for later runs.
				retryCount = 0;
				 			
			} catch (Exception e) {
				RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), "RecentEventsChangeHandler.run:  lastRetrieved " + lastRetrievedString, e, IStatus.INFO );
			} finally {
				// Runs on success and failure alike, so cached entries and URI lists never leak
				// into the next run and are not held between runs.
				clearCachedData();
				inUse.release();
			}
		}
	}
	
	
	/**
	 * Public so it can be driven with parsed results directly. It returns early when no relevant
	 * event remains, and it processes comment feeds before artifact feeds for every project the
	 * handlers touched.
	 */
	public void handleChangeEvents(ChangeEventParser.Results results) {
		List<ChangeEventEntry> events = results.getEntries();
		events = filterEvents(events);
		// Nothing is cleared or collapsed when no relevant event remains.
		if (events.isEmpty()) { 
			return;
		}
		int eventsHandled = 0;
		
		// Clear cached data from previous runs
		clearCachedData();
		
		// Let's try to cut down the events to process...
		events = collapseChangeEvents(events);
		
		// Fetch list of relevant resources
		fetchResources(events);
		
		// Order matters: collapseChangeEvents fills createdAndEditedUriList and deleteUriList, and
		// fetchResources fills resourceURIEntryCache, and the handlers below read all three.
		try {
			for (ChangeEventEntry entry: events) {
				if (Debug.TRACE_RESOURCES) {
					Tracing.message(getClass().getSimpleName() + " processing " + entry.getResourceURI());
				}
				// The three tests use distinct path prefixes, so at most one handler runs per
				// event; an unmatched event is skipped without being counted.
				if (isResourceChange(entry)) {
					handleResourceChange(entry);
					eventsHandled++;
				} else if (isWrapperChange(entry)) {
					handleWrapperResourceChange(entry);
					eventsHandled++;
				}
				else if (isCommentChange(entry)) {
					handleCommentChange(entry);
					eventsHandled++;
				} 
			}
		}catch (Exception e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		}
		
		// Includes projects whose map is empty because a handler saw only a delete;
		// processCommentChanges still removes comments on deleted resources there.
		for (String project : recentCommentInfoByProjectCache.keySet()) {
			processCommentChanges(project);
		}
		
		// A separate pass from the comments, so one project can get both feeds rewritten in the
		// same run.
		for (String project: recentArtifactInfoByProjectCache.keySet()) {
			processArtifactChanges(project);
		}
		
		
		if (Debug.PERFORMANCE_RESOURCES) {
			Tracing.message(getClass().getSimpleName() + " processed " + eventsHandled + " events");
		}
	}
	
	/**
	 * Inner maps are emptied before the outer ones, so any reference still held to an inner map is
	 * emptied too.
	 */
	private void clearCachedData() {
		resourceURIEntryCache.clear();
		createdAndEditedUriList.clear();
		deleteUriList.clear();
		Collection<HashMap<String, RecentCommentInfo>> values = recentCommentInfoByProjectCache.values();
		for (HashMap<String, RecentCommentInfo> recentCommentInfoCache: values) {
			recentCommentInfoCache.clear();
		}
		recentCommentInfoByProjectCache.clear();
		Collection<HashMap<String, RecentArtifactInfo>> artifactValues = recentArtifactInfoByProjectCache.values();
		for (HashMap<String, RecentArtifactInfo> recentArtifactInfo: artifactValues) {
			recentArtifactInfo.clear();
		}
		recentArtifactInfoByProjectCache.clear();

		
	}
	
	/**
	 * Sorts the event URLs into four deduplicated batches: live resources, wrappers, deleted items
	 * and comments. Each batch is fetched in one call and every hit is cached under its relative
	 * URI. Wrappers are fetched first so their wrapped resources can join the resource batch. If
	 * anything is missed, it logs, tries to add the functional user to all projects, and re-runs
	 * the whole method while retries remain.
	 */
	private void fetchResources(List<ChangeEventEntry> events) {
		int missedEntries = 0;
		List<URL> fetchResourceURLs = new ArrayList<URL>();
		List<URL> fetchDeletedURLs = new ArrayList<URL>();
		List<URL> fetchWrapperURLs = new ArrayList<URL>();
		List<URL> commentFetchURLs = new ArrayList<URL>();
        for (ChangeEventEntry entry: events) {
        	if (isResourceChange(entry)){
        		URL resourceURL = null;
				try {
					// The event's resource URI is a server-relative path; resolving it against the
					// change-event URL gives an absolute URL on the same server.
					resourceURL = entry.getChangeEventURL()
							.toURI().resolve(entry.getResourceURI()).toURL();
				} catch (MalformedURLException e) {
					RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
				} catch (URISyntaxException e) {
					RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
				}
				// Deleted resources go to the archive batch, since the live fetch would no longer
				// find them.
				if (entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.DELETE) {
					if (resourceURL!=null && !fetchDeletedURLs.contains(resourceURL)) {
						fetchDeletedURLs.add(resourceURL);
					}
				} else {
					if (resourceURL!=null && !fetchResourceURLs.contains(resourceURL)){
						fetchResourceURLs.add(resourceURL);
					}
				}
        	}else if (isWrapperChange(entry)){
        		URL resourceURL = null;
				try {
					resourceURL = entry.getChangeEventURL()
							.toURI().resolve(entry.getResourceURI()).toURL();
				} catch (MalformedURLException e) {
					RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
				} catch (URISyntaxException e) {
					RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
				}
				if (entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.DELETE) {
					if (resourceURL!=null && !fetchDeletedURLs.contains(resourceURL)) {
						fetchDeletedURLs.add(resourceURL);
					}
				} else {
					if (resourceURL!=null && !fetchWrapperURLs.contains(resourceURL)){
						fetchWrapperURLs.add(resourceURL);
					}
				}
        	} else if (entry.getOperation() != ChangeEventEntry.JRSChangeEventOperation.DELETE) {
        		if (isCommentChange(entry)) {
					try {
						URL commentUrl = entry.getChangeEventURL().toURI().resolve(entry.getResourceURI()).toURL();
						if (!commentFetchURLs.contains(commentUrl)) {
							commentFetchURLs.add(commentUrl);
						}
					} catch (MalformedURLException e) {
						RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
					} catch (URISyntaxException e) {
						RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
					}
        		}
        	}
        }
        //fetch wrapper resources first so we can get and add embedded resource to the resfetch list
        if (!fetchWrapperURLs.isEmpty()) {
        	URL[] wrapperUrlArray = fetchWrapperURLs.toArray(new URL[fetchWrapperURLs.size()]);
            // Wrappers are fetched with no query, which is enough to read their WRAPPED_RESOURCE
            // property.
            FetchProperties.FetchPropertiesMap fetchMap = FetchProperties.fetch(wrapperUrlArray, null, new QueryProperty[0]);

            for (URL url : wrapperUrlArray) {
				Entry entry = fetchMap.get(url);
				// An entry that came back with no properties is counted as missed, the same as an
				// absent one.
				if (entry == null || entry.getProperties().isEmpty()) {
					missedEntries++;
				}else{
					URI resourceUri = (URI) entry.getProperty(ResourceProperties.WRAPPED_RESOURCE);
					try {
						if (resourceUri!=null) {
							// The wrapped URI is resolved against the repository URL, unlike event
							// URIs, which are resolved against the change-event URL.
							URL resourceUrl  = repository.getUrl().toURI().resolve(resourceUri).toURL();
							// The wrapper entry is cached only when its wrapped URL is newly
							// added. If the resource was already in the batch from its own event,
							// the wrapper is left uncached, and handleWrapperResourceChange then
							// returns early for it.
							if (resourceUrl!=null && !fetchResourceURLs.contains(resourceUrl)){
						        fetchResourceURLs.add(resourceUrl);
								String uriString = ResourceUtil.getInstance().getRelativeURI(url);
						      	resourceURIEntryCache.put(uriString, entry);
						    }
						}
					} catch (MalformedURLException e) {
						
					} catch (URISyntaxException e) {
					
					}
					
				}
            }
        }

        
        if (!fetchResourceURLs.isEmpty()){
            URL[] urlArray = fetchResourceURLs.toArray(new URL[fetchResourceURLs.size()]);
            // Missing resource entries are skipped silently here and do not count toward
            // missedEntries.
            FetchProperties.FetchPropertiesMap resourceEntries = FetchProperties.fetch(urlArray, null, MultiPurposeFetchQuery.instance, new QueryProperty[0]);
            String uriString;
			for (URL url : fetchResourceURLs) {
				Entry entry = resourceEntries.get(url);
				if (entry != null) {
					uriString = ResourceUtil.getInstance().getRelativeURI(url);
			      	resourceURIEntryCache.put(uriString, entry);
				}
            }
        }
        
        if (!fetchDeletedURLs.isEmpty()){
            // Deleted items, whether resources or wrappers, are read from the archive.
            FetchProperties.FetchPropertiesMap fetchMap = FetchProperties.fetchArchivedResources(fetchDeletedURLs);
            for (URL url : fetchDeletedURLs) {
				Entry entry = fetchMap.get(url);
				if (entry == null || entry.getProperties().isEmpty()) {
					missedEntries++;
				} else {
					String uriString = ResourceUtil.getInstance().getRelativeURI(url);
					resourceURIEntryCache.put(uriString, entry);
					// For a deleted wrapper, the wrapped resource's URI is treated as deleted, so
					// feed entries for that resource are removed.
					if (uriString.indexOf("/jazz/resources/rdm/wrapperResources")>-1){

						URI resourceUri = (URI) entry.getProperty(ResourceProperties.WRAPPED_RESOURCE);
						if (resourceUri!=null && !deleteUriList.contains(resourceUri.toString())){
							deleteUriList.add(resourceUri.toString());
						}
					}
				}
            }
        }

        if (!commentFetchURLs.isEmpty()) {
			URL[] commentUrlArray = commentFetchURLs.toArray(new URL[commentFetchURLs.size()]);
			// Comment URLs use CommentsQuery, which supplies RESOURCE_URI and the other comment
			// properties the handler reads.
			FetchProperties.FetchPropertiesMap fetchMap = FetchProperties.fetch(commentUrlArray, null, CommentsQuery.instance, new QueryProperty[0]);
			for (URL url : commentUrlArray) {
				Entry entry = fetchMap.get(url);
				if (entry == null || entry.getProperties().isEmpty()) {
					missedEntries++;
				} else {
					String uriString = ResourceUtil.getInstance().getRelativeURI(url);
					resourceURIEntryCache.put(uriString, entry);
				}
			}
		}

        // see if there's a functional user issue
        if ( missedEntries > 0) {
			// The new Exception only carries a stack trace into the ERROR log; it is not thrown.
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), Messages.getString("RecentEventsChangeHandler.0") + " - Missed " + missedEntries + " resources.", new Exception(), IStatus.ERROR);
			retryCount++;
			// The recursive call rebuilds every batch and overwrites cached entries; missedEntries
			// is local, so the retry counts its misses afresh. At most RETRY_MAX - 1 retries
			// happen before the budget is spent.
			if (retryCount < RETRY_MAX) {
				boolean added = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
				if (added) { // need to retry
					fetchResources(events);
				}
			}
		}
	}
	
	/**
	 * Fetches the URLs as live resources first. Any URL with no entry, or an entry without a URL,
	 * is re-fetched from the archive, and those results overwrite the map's values for the same
	 * keys.
	 */
	public static FetchProperties.FetchPropertiesMap fetchResourcesNoMatterWhat(Repository repository, List<URL> fetchUrls){
		FetchProperties.FetchPropertiesMap fetchMap = FetchProperties.fetch(fetchUrls.toArray(new URL[fetchUrls.size()]), null, MultiPurposeFetchQuery.instance, new QueryProperty[0]);
		List<URL> fetchMisses = new ArrayList<URL>();
        for (URL url : fetchUrls) {
			Entry entry = fetchMap.get(url);
			if (entry ==null || entry.getUrl()==null){
				fetchMisses.add(url);
			}
        }
        if (!fetchMisses.isEmpty()){
        	fetchMap.putAll(FetchProperties.fetchArchivedResources(fetchMisses));
        }
        return fetchMap;
	}
	
	/**
	 * Uses the cached comment entry, or fetches it singly when the batch missed it. The repository
	 * is looked up from the event URL rather than taken from the field. A POST is recorded as NEW
	 * and anything else as EDITED, stored per project under the comment's URI.
	 */
	private void handleCommentChange(ChangeEventEntry entry) {
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(entry.getChangeEventURL());
		Entry commentEntry = resourceURIEntryCache.get(entry.getResourceURI().toString());
		try {
			if (commentEntry == null) {
				URL commentUrl = repository.getUrl().toURI().resolve(entry.getResourceURI()).toURL();
				commentEntry = FetchProperties.fetch(commentUrl, null, CommentsQuery.instance);
				if (commentEntry == null) {
					return;
				}
			}
			// RESOURCE_URI names the resource the comment belongs to; without it the comment
			// cannot be placed and is dropped.
			String commentResourceURIString = (String) commentEntry.getProperty(CommentsQuery.RESOURCE_URI);
			if (commentResourceURIString == null || commentResourceURIString.length() < 1) {
				return;
			}
			// A comment on a resource deleted in this batch is skipped, since that resource's
			// comments are being removed from the feed.
			if (deleteUriList.contains(commentResourceURIString)) {
				return;
			} else {
				RecentCommentInfo recentCommentInfo = new RecentCommentInfo(commentEntry);
				if (ChangeEventEntry.JRSChangeEventOperation.POST == entry.getOperation()) {
					recentCommentInfo.setEditType(RecentCommentInfo.EDIT_TYPE.NEW);
				} else {
					recentCommentInfo.setEditType(RecentCommentInfo.EDIT_TYPE.EDITED);
				}
				String project = recentCommentInfo.getProject();
				if (project == null) {
					// Falls back to deriving the project from the comment's own URL.
					project = ProjectUtil.getInstance().getProjectName(repository.getUrl().toURI().resolve(entry.getResourceURI()).toURL());
				}

				HashMap<String, RecentCommentInfo> recentCommentInfoCache = recentCommentInfoByProjectCache.get(project);
				if (recentCommentInfoCache == null) {
					recentCommentInfoCache = new HashMap<String, RecentCommentInfo>();
					recentCommentInfoByProjectCache.put(project, recentCommentInfoCache);
				}
				// Keyed by the comment's event URI, which processCommentChanges matches against
				// createdAndEditedUriList.
				recentCommentInfoCache.put(entry.getResourceURI().toString(), recentCommentInfo);

			}
		} catch (URISyntaxException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (MalformedURLException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (Exception e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		}
		
	}
	
	
	/**
	 * Writes to the project's "Recent Comments" service URL, updating the resource if it exists
	 * and creating it otherwise. A null project writes nothing. A missing service document or an
	 * AuthenticationException is treated as lacking access: it adds the functional user and
	 * retries the whole write while retryCount stays below RETRY_MAX.
	 */
	private void writeCommentsFeed(Project project, String stringContents) {
		URL recentCommentsProjectURL;
		ByteArrayInputStream contents = null;
		try {
			if (project != null) {
				ProjectServiceDocument serviceDocument = project.getServiceDocument();
				if (serviceDocument != null) {
					recentCommentsProjectURL = serviceDocument.getServiceURLFor("Recent Comments"); //$NON-NLS-1$
					// Encoded as UTF-8 to match the encoding declared in the XML header.
					contents = new ByteArrayInputStream(stringContents.getBytes("UTF-8"));
					if (recentCommentsProjectURL != null && ResourceUtil.getInstance().exists(recentCommentsProjectURL)) {
						RepositoryClient.INSTANCE.update(
								recentCommentsProjectURL,
								RECENT_EVENTS_COMMENTS_MIME_TYPE, contents,
								null, true);
					} else {
						RepositoryClient.INSTANCE.create(recentCommentsProjectURL, RECENT_EVENTS_COMMENTS_MIME_TYPE, contents, true);
					}
				} else {
					RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), Messages.getString("RecentEventsChangeHandler.0"), new Exception(), IStatus.ERROR); //$NON-NLS-1$
					retryCount++;
					if (retryCount < RETRY_MAX) {
						boolean added = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
						if (added) { // need to retry
							writeCommentsFeed(project, stringContents);
						}
					}
				} 
			}
	
		} catch(AuthenticationException e){
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), Messages.getString("RecentEventsChangeHandler.0"), e, IStatus.ERROR); //$NON-NLS-1$
			retryCount++;
			if (retryCount < RETRY_MAX) {
				boolean added = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
				if (added) { // need to retry
					writeCommentsFeed(project, stringContents);
				}
			}
		} catch (ConcurrentResourceModificationException e) {
			// A concurrent modification is only logged; this run's feed content is not written.
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (MalformedURLException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (IOException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		}
		finally {
			// Closed in finally so the stream is released on every path, including the retry
			// paths.
			if (contents != null) {
				try {
					contents.close();
				} catch (IOException e) {
					RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
				}
			}
		}
	}
	
	
	/**
	 * Rebuilds the whole comments feed: new and edited comments from this batch in
	 * createdAndEditedUriList order, then the surviving existing entries, all under one cap. For
	 * example, with A edited now and an existing feed of [A, B], the old A is removed, the new A
	 * is appended, then B. Nothing is written unless something was added or removed.
	 */
	protected void processCommentChanges(String projectName) {
		HashMap<String, RecentCommentInfo> recentCommentInfoCache = recentCommentInfoByProjectCache.get(projectName);
		if ((recentCommentInfoCache != null && !recentCommentInfoCache.isEmpty()) || !deleteUriList.isEmpty()) {
			
			boolean modified = false;
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");//$NON-NLS-1$
			// Project names are escaped because they go into element text; the updated element is
			// left empty.
			sb.append("<recentCommentsFeed>\r\n" //$NON-NLS-1$
					+ "<id>" + escapeXml(projectName) + " recentComments</id>\r\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "<updated/>\r\n" //$NON-NLS-1$
					+ "<title>" + "Recent comments for " + escapeXml(projectName) + "</title>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			
			Date withinLastMonth = getRecentEventStartDate();

			Project project = repository.getProject(projectName);
			// Existing entries newer than the cutoff; entries that match this batch are removed
			// from this list so they are not written twice.
			List<RecentCommentInfo> existingCommentInfos = RecentActivityUtil.getRecentCommentInfos(project, withinLastMonth);
			int entryCount = 0;
			
			int size = createdAndEditedUriList.size();
			// The loop stops early once MAX_FEED_ENTRY_SIZE new entries have been appended.
			for (int i = 0; i < size && entryCount < MAX_FEED_ENTRY_SIZE; i++) {
				String uriString = createdAndEditedUriList.get(i);
				RecentCommentInfo recentCommentInfo = recentCommentInfoCache.get(uriString);
				if (recentCommentInfo != null) {

					boolean found = false;
					// Only the first existing entry with the same resource URI is removed; it is
					// replaced by the fresh entry below.
					for (int j = 0; !found && j < existingCommentInfos.size(); j++) {
						RecentCommentInfo existingCommentInfo = existingCommentInfos.get(j);
						String resourceURI = existingCommentInfo.getResourceURI();
						if (resourceURI != null && resourceURI.equals(recentCommentInfo.getResourceURI())) {
							existingCommentInfos.remove(j);
							found = true;
							modified = true;
						}
					}
					// Only NEW or EDITED comments updated after the cutoff are written. An older
					// match is still removed above, which counts as a modification.
					if (recentCommentInfo.getUpdatedDate().after(withinLastMonth) && (recentCommentInfo.getEditType() == (RecentCommentInfo.EDIT_TYPE.NEW) || recentCommentInfo.getEditType() == RecentCommentInfo.EDIT_TYPE.EDITED)) {
						URL commentsListURL = recentCommentInfo.getUrl();
						// The text is re-read from the comment's URL; if that read returns null,
						// the info keeps the text it already had.
						String text = getCommentText(commentsListURL);
						if (text != null) {
							recentCommentInfo.setText(text);
						}
						modified = true;
						sb.append(recentCommentInfo.getSerializableString());
						entryCount++;
					}
				}

			}
			for (String uriString: deleteUriList) {
				int existingSize = existingCommentInfos.size();
				// Iterates backwards so removing an element does not shift the entries still to be
				// visited. Every existing comment whose comment resource URI was deleted is
				// removed, not just the first.
				for (int i = existingSize - 1; i >= 0; i--) {
					RecentCommentInfo existingComment = existingCommentInfos.get(i);
					String resourceURI = existingComment.getCommentResourceURI();
					if (resourceURI != null && resourceURI.equals(uriString)) {
						existingCommentInfos.remove(i);
						modified = true;
					}
				}
			}
			if (modified) {
				size = existingCommentInfos.size();
				// Existing entries fill whatever room the new ones left: with 990 new entries,
				// only the first 10 existing ones are kept.
				for (int i = 0; i < size && entryCount < MAX_FEED_ENTRY_SIZE; i++, entryCount++) {
					RecentCommentInfo existingCommentInfo = existingCommentInfos.get(i);
					sb.append(existingCommentInfo.getSerializableString());
				}
				sb.append("</recentCommentsFeed>");	//$NON-NLS-1$
				writeCommentsFeed( project, sb.toString() );
			}
			
		}
		return;
	}
	
	/**
	 * Reads the comment resource, parses the first result node, and fills a fresh entry with
	 * JRSCommentsParser to get its TEXT property. On an AuthenticationException it retries after
	 * adding the functional user, within the shared retry budget. Any other exception, or no URL,
	 * yields null.
	 */
	private String getCommentText(URL commentsListURL) {
		String text = null;
		if (commentsListURL != null) {
			ResultSet results  = new ResultSet(properties, entryClass);	
			Node entryNode;
			InputStream response = null;
			try {
				Token[] token = new Token[1];
				response = RepositoryClient.INSTANCE.read(commentsListURL, token);
				entryNode = JRSResultsParser.read(response);
				Entry entry  = (Entry) results.newEntry();
				JRSCommentsParser.parseEntry(entry, entryNode, results);
				text = (String) entry.getProperty(CommentsQuery.TEXT);
			} catch (AuthenticationException e) {
				RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), Messages.getString("RecentEventsChangeHandler.0"), e, IStatus.ERROR); //$NON-NLS-1$
				retryCount++;
				if (retryCount < RETRY_MAX) {
					boolean added = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
					if (added) { // need to retry
						return getCommentText(commentsListURL);
					}
				}
			} catch (Exception e) {
			} finally {
				if (response != null) {
					try {
						response.close();
					} catch (IOException e) {
						RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
					}
				}
			}
		} 
		return text;
	}

	/**
	 * Same merge as processCommentChanges, with three differences: DELETED infos are never
	 * written, an info with no updated date counts as recent, and deletions remove only the first
	 * matching existing entry. It returns whether a feed write was attempted.
	 */
	protected boolean processArtifactChanges(String projectName) {
		boolean modified = false;
		HashMap<String, RecentArtifactInfo> recentArtifactInfoCache = recentArtifactInfoByProjectCache.get(projectName);
		if ((recentArtifactInfoCache != null && !recentArtifactInfoCache.isEmpty()) || !deleteUriList.isEmpty()) {
			
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");//$NON-NLS-1$
			sb.append("<recentArtifactsFeed>\r\n" //$NON-NLS-1$
					+ "<id>" + escapeXml(projectName) + " recentArtifacts</id>\r\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "<updated/>\r\n" //$NON-NLS-1$
					+ "<title>" + "Recent artifacts for " + escapeXml(projectName) + "</title>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			
			Date withinLastMonth = getRecentEventStartDate();

			Project project = repository.getProject(projectName);
			// The existing feed is also read with the same cap.
			List<RecentArtifactInfo> existingArtifactInfos = RecentActivityUtil.getRecentArtifactInfos(project, withinLastMonth, MAX_FEED_ENTRY_SIZE);
			int entryCount = 0;

			
			int size = createdAndEditedUriList.size();
			// Guards the batch loop when the project has no artifact map; without a map, only
			// deletions are applied.
			if (recentArtifactInfoCache != null) {
				for (int i = 0; i < size && entryCount < MAX_FEED_ENTRY_SIZE; i++) {
					String uriString = createdAndEditedUriList.get(i);
					RecentArtifactInfo recentArtifactInfo = recentArtifactInfoCache.get(uriString);
					if (recentArtifactInfo != null) {
						boolean found = false;
						for (int j = 0; !found && j < existingArtifactInfos.size(); j++) {
							RecentArtifactInfo existingArtifactInfo = existingArtifactInfos.get(j);
							String resourceURI = existingArtifactInfo.getResourceURI();
							if (resourceURI != null && resourceURI.equals(recentArtifactInfo.getResourceURI())) {
								existingArtifactInfos.remove(j);
								found = true;
								modified = true;
							}
						}
						if (recentArtifactInfo.getEditType() != RecentArtifactInfo.EDIT_TYPE.DELETED) {
							// A null updated date is treated as recent, so such an entry is always
							// written.
							if (recentArtifactInfo.getUpdatedDate() == null || recentArtifactInfo.getUpdatedDate().after(withinLastMonth)) {
								sb.append(recentArtifactInfo.getSerializableString());
								modified = true;
								entryCount++;
							}
						}
					}
				}
			}
			for (String uriString: deleteUriList) {
				boolean found = false;
				// Stops at the first existing entry whose resource URI equals the deleted URI.
				for (int i = 0; !found && i < existingArtifactInfos.size() ; i++) {
					RecentArtifactInfo existingArtifact = existingArtifactInfos.get(i);
					String resourceURI = existingArtifact.getResourceURI();
					if (resourceURI != null && resourceURI.equals(uriString)) {
						existingArtifactInfos.remove(i);
						found = true;
						modified = true;
					} 
				} 
			}
			if (modified) {
				size = existingArtifactInfos.size();
				// The existing entries share the entry count with the new ones, so the feed never
				// exceeds MAX_FEED_ENTRY_SIZE.
				for (int i = 0; i < size && entryCount < MAX_FEED_ENTRY_SIZE; i++, entryCount++) {
					RecentArtifactInfo existingArtifactInfo = existingArtifactInfos.get(i);
					sb.append(existingArtifactInfo.getSerializableString());
				}
				sb.append("</recentArtifactsFeed>");	//$NON-NLS-1$
			}
			
			
			if (modified) {
				writeArtifactsFeed( project, sb.toString() );
			}
		}
		return modified;
	}
	
	/**
	 * Round-trips the current time through RecentActivityUtil's format and parse, so the result
	 * has the same precision as the stored feed dates. It then steps back one calendar month; from
	 * the 31st of a month, Calendar lands on the last day of the shorter month before.
	 */
	private Date getRecentEventStartDate(){
		Date date = new Date();
		date = RecentActivityUtil.parseDate(RecentActivityUtil.formattedDate(date));
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, -1);
		Date withinLastMonth = calendar.getTime();
		return withinLastMonth;
	}
	
	/**
	 * Ampersands are replaced first so the entities added for < and > are not escaped again. For
	 * example, "R&D <x>" becomes "R&amp;D &lt;x&gt;". Quotes are left alone, which is enough for
	 * element text; null is returned as null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
	
	/**
	 * Returns a new list in the original order, holding only events that one of the three tests
	 * accepts.
	 */
	public List<ChangeEventEntry> filterEvents(List<ChangeEventEntry> events) {
		List<ChangeEventEntry> filteredEvents = new ArrayList<ChangeEventEntry>();
		for (ChangeEventEntry event : events) {
			if (isCommentChange(event) || isResourceChange(event) || isWrapperChange(event)) {
				filteredEvents.add(event);
			}
		}
		return filteredEvents;
	}
	
	/**
	 * A resource event needs the resources path prefix and a MIME type that is neither an Atom
	 * entry nor the attribute-group style type.
	 */
	public boolean isResourceChange(ChangeEventEntry entry) {
		if (entry.getResourceURI().toString().startsWith("/jazz/resources/rdm/resources")//$NON-NLS-1$
				&& !entry.getResourceMimeType().startsWith(atomEntryContentType)
				&& !entry.getResourceMimeType().startsWith(attributeGroupsStyleEntryContentType)) {
			return true;
		}
		return false;
	}

	/**
	 * A POST counts only when its owning collection exists and is not the comments root collection
	 * itself; PUT_C always counts. PUT_U and DELETE never count, so comment edits of that kind and
	 * comment deletions are ignored.
	 */
	public boolean isCommentChange(ChangeEventEntry entry) {
		if (entry.getResourceURI().toString().startsWith("/jazz/resources/rdm/comments")) {//$NON-NLS-1$
			if (ChangeEventEntry.JRSChangeEventOperation.POST == entry.getOperation()) {
				if (entry.getOwningCollection() != null && !entry.getOwningCollection().toString().equals("/jazz/resources/rdm/comments")) { //$NON-NLS-1$
					return true;
				}
			} else if (ChangeEventEntry.JRSChangeEventOperation.PUT_C == entry.getOperation()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The same MIME exclusions as resource changes, but with the wrapperResources path prefix.
	 */
	protected boolean isWrapperChange(ChangeEventEntry entry){
		if (!entry.getResourceMimeType().startsWith(atomEntryContentType)
				&& !entry.getResourceMimeType().startsWith(attributeGroupsStyleEntryContentType)
				&& entry.getResourceURI().toString().startsWith("/jazz/resources/rdm/wrapperResources")) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Reduces the events to at most the significant ones per URI and, as a side effect, fills
	 * createdAndEditedUriList and deleteUriList. For example, POST x, PUT x, DELETE x (oldest
	 * first) becomes [DELETE x]. POST x, PUT x, PUT x becomes [POST x]. Relevant events with other
	 * operations are dropped.
	 */
	public List<ChangeEventEntry> collapseChangeEvents(List<ChangeEventEntry> entries) {
		// Let's try to cut down the events to process...
		List<URI> posts;
		List<URI> deletes;
		List<URI> puts;
		
		// Reverse the order.
		// Deletes and PUTS won't do anything if the PUT or POST have not yet been found
		ArrayList<ChangeEventEntry> reversedEvents = new ArrayList<ChangeEventEntry>();
		reversedEvents.addAll(entries);
		Collections.reverse(reversedEvents);
		List<ChangeEventEntry> collapsedEvents = new ArrayList<ChangeEventEntry>();
		
		posts = new ArrayList<URI>();
		deletes = new ArrayList<URI>();
		puts = new ArrayList<URI>();
		// The first pass runs newest to oldest. A DELETE is always kept, a POST is kept unless a
		// later delete was seen, and a PUT is kept only if no later POST, PUT or DELETE was seen
		// for that URI.
		for (ChangeEventEntry entry : reversedEvents) {
			ChangeEventEntry.JRSChangeEventOperation operation = entry.getOperation();
			if (isCommentChange(entry) || isResourceChange(entry) || isWrapperChange(entry))
				switch (operation) {
				case POST:
					if (!deletes.contains(entry.getResourceURI())) { // This resource is not deleted - Add or change
						collapsedEvents.add(entry);
						posts.add(entry.getResourceURI());
						// Wrapper URIs are not recorded here; handleWrapperResourceChange adds the
						// wrapped resource's URI itself.
						if ( (isCommentChange(entry) || isResourceChange(entry)) && !createdAndEditedUriList.contains(entry.getResourceURI().toString()) ) {
							createdAndEditedUriList.add(entry.getResourceURI().toString());
						}
					}
					break;
				case PUT_C:
				case PUT_U:
					// Only add a PUT event if there is not already a POST or a PUT that has been added and this instance is not deleted
					if (!posts.contains(entry.getResourceURI()) && !deletes.contains(entry.getResourceURI()) && !puts.contains(entry.getResourceURI())) {
						collapsedEvents.add(entry);
						puts.add(entry.getResourceURI());
						if ( (isCommentChange(entry) || isResourceChange(entry)) && !createdAndEditedUriList.contains(entry.getResourceURI().toString()) ) {
							createdAndEditedUriList.add(entry.getResourceURI().toString());
						}						
					}
					break;
				case DELETE:
					// Every delete is kept and recorded, even repeats of the same URI.
					collapsedEvents.add(entry);
					deletes.add(entry.getResourceURI());
					if (isCommentChange(entry) || isResourceChange(entry) ) {
						deleteUriList.add(entry.getResourceURI().toString());
					}
					break;
				}
			else{
				collapsedEvents.add(entry);
			}
		}
		
		// Reverse the events again
		Collections.reverse(collapsedEvents);
		// The result is back in oldest-first order for the second pass.
		List<ChangeEventEntry> events = collapsedEvents;
		collapsedEvents = new ArrayList<ChangeEventEntry>();
		
		// In the second pass, oldest first, each POST is kept and blocks later PUTs and DELETEs of
		// that URI; otherwise only the first PUT or DELETE per URI is kept.
		List<URI> ignoreList = new ArrayList<URI>();
		
		// Look for issues where the delete and a post or put might not be in the correct order
		// and where there are multiple of the same type for a resource
		for (ChangeEventEntry entry : events) {
			ChangeEventEntry.JRSChangeEventOperation operation = entry.getOperation();
			if (!isCommentChange(entry) && !isResourceChange(entry) && !isWrapperChange(entry))
				collapsedEvents.add(entry);
			else
				switch (operation) {
				case POST:
						// Every POST survives this pass, including repeated posts of one URI.
						collapsedEvents.add(entry);
						ignoreList.add(entry.getResourceURI());
					break;
				case PUT_C:
				case PUT_U:
				case DELETE:
					if ( !ignoreList.contains(entry.getResourceURI())){
						collapsedEvents.add(entry);
						ignoreList.add(entry.getResourceURI());
					}
					break;
				}
		}

		if (Debug.TRACE_RESOURCES) {
			Tracing.message("Collapsed reduced events from " + entries.size() + " to " + collapsedEvents.size());
		}
		events = collapsedEvents;
		return events;
	}

	/**
	 * Prefers the locally stored timestamp. Otherwise it reads the server's and copies it locally,
	 * so later runs skip the server read. Returns null when neither exists.
	 */
	public Date getLastQueryDate() {
		Date localTimestamp = RecentEventsHandlerPlugin.getDefault().getLocalRecentEventsTimestamp();
		if (localTimestamp == null) {
			localTimestamp = RecentEventsHandlerPlugin.getDefault().getServerRecentEventsTimestamp(repository);
			if (localTimestamp != null) {
				RecentEventsHandlerPlugin.getDefault().setLocalRecentEventsTimestamp(localTimestamp);
			}
		}
		return localTimestamp;
	}
	
	// The server timestamp is only rewritten when it is older than SERVER_TIMESTAMP_WRITE_INTERVAL;
	// the local timestamp is always updated.
	public void updateLastQueryDate(Date lastQueryDate, boolean regenerate) {
		Date serverTimestamp = RecentEventsHandlerPlugin.getDefault().getServerRecentEventsTimestamp(repository);
		if (serverTimestamp != null) {
			// For example, with the server at T, a new date of T plus 10 minutes (600,000 ms) is
			// not written, while T plus 20 minutes (1,200,000 ms) exceeds 900,000 and is written.
			if ((lastQueryDate.getTime() - serverTimestamp.getTime()) > SERVER_TIMESTAMP_WRITE_INTERVAL) {
				RecentEventsHandlerPlugin.getDefault().setServerRecentEventsTimestamp(repository, lastQueryDate);
			}
		} else {
			RecentEventsHandlerPlugin.getDefault().setServerRecentEventsTimestamp(repository, lastQueryDate);
		}
		// The local value always advances, so the next run queries from this date even when the
		// server copy lags.
		RecentEventsHandlerPlugin.getDefault().setLocalRecentEventsTimestamp(lastQueryDate);
	}
	
	public void updateLastQueryDate(Date lastQueryDate) {
		updateLastQueryDate(lastQueryDate, false);
	}

	/**
	 * Uses the cached entry, or fetches it singly when it is neither cached nor deleted. The
	 * project comes from the info or from the resource URL. A non-delete stores the info under the
	 * event URI. A DELETE adds no info but makes sure the project has both maps, so both feeds are
	 * visited and the deletions in deleteUriList are applied.
	 */
	private void handleResourceChange(ChangeEventEntry entry) {

		Entry resourceEntry = null;
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(entry.getChangeEventURL());
		try {
			// Fetch the resource if it is neither cached nor deleted
			resourceEntry = resourceURIEntryCache.get(entry.getResourceURI().toString());
			if (resourceEntry == null && !deleteUriList.contains(entry.getResourceURI().toString()) ) {
				URL resourceUrl  = repository.getUrl().toURI().resolve(entry.getResourceURI()).toURL();
				resourceEntry = FetchProperties.fetch(resourceUrl, null, MultiPurposeFetchQuery.instance);
			}

			String projectName = null;
			// For a deleted resource with no cached entry, resourceEntry is still null here; any
			// exception is caught and logged below.
			RecentArtifactInfo recentArtifactInfo = new RecentArtifactInfo(resourceEntry);

			if (ChangeEventEntry.JRSChangeEventOperation.POST == entry.getOperation()) {
				recentArtifactInfo.setEditType(RecentArtifactInfo.EDIT_TYPE.NEW);
			} else if (ChangeEventEntry.JRSChangeEventOperation.PUT_C == entry.getOperation() || ChangeEventEntry.JRSChangeEventOperation.PUT_U == entry.getOperation()) {
				recentArtifactInfo.setEditType(RecentArtifactInfo.EDIT_TYPE.EDITED);
			}
			projectName = recentArtifactInfo.getProject();
			if (projectName == null) {
				// Falls back to deriving the project name from the resource's own URL.
				projectName = ProjectUtil.getInstance().getProjectName(repository.getUrl().toURI().resolve(entry.getResourceURI()).toURL());
			}
			if (projectName != null) {
				// Creating the map for a DELETE is what makes processArtifactChanges visit this
				// project, even though nothing is put into it.
				HashMap<String, RecentArtifactInfo> recentArtifactInfoCache = recentArtifactInfoByProjectCache.get(projectName);
				if (recentArtifactInfoCache == null) {
					recentArtifactInfoCache = new HashMap<String, RecentArtifactInfo>();
					recentArtifactInfoByProjectCache.put(projectName, recentArtifactInfoCache);
				}

				if (ChangeEventEntry.JRSChangeEventOperation.DELETE != entry.getOperation()) {
					recentArtifactInfoCache.put(entry.getResourceURI().toString(), recentArtifactInfo);
				} else {
					HashMap<String, RecentCommentInfo> recentCommentsInfoCache = recentCommentInfoByProjectCache.get(projectName);
					if (recentCommentsInfoCache == null) {
						// this cache gets created, in order to let the project know that it has changes, most likely
						// a delete
						recentCommentsInfoCache = new HashMap<String, RecentCommentInfo>();
						recentCommentInfoByProjectCache.put(projectName, recentCommentsInfoCache);
					}
				}
			}

		} catch (MalformedURLException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (URISyntaxException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (ConcurrentResourceModificationException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (Exception e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		}
	}
	
 	/**
 	 * Mirrors writeCommentsFeed, but targets the project's "Recent Resources" service URL with the
 	 * artifacts MIME type, and shares the same retry budget.
 	 */
 	private void writeArtifactsFeed(Project project, String stringContents) {
		URL recentArtifactsUrl;
		ByteArrayInputStream contents = null;
		try {
			if (project != null) {
				ProjectServiceDocument serviceDocument = project.getServiceDocument();
				if (serviceDocument != null) {
					recentArtifactsUrl = serviceDocument.getServiceURLFor("Recent Resources"); //$NON-NLS-1$
					contents = new ByteArrayInputStream(stringContents.getBytes("UTF-8"));
					if (recentArtifactsUrl != null && ResourceUtil.getInstance().exists(recentArtifactsUrl)) {
						RepositoryClient.INSTANCE.update(recentArtifactsUrl, RECENT_EVENTS_ARTIFACTS_MIME_TYPE,  contents, null, true);
					} else {
						RepositoryClient.INSTANCE.create(recentArtifactsUrl, RECENT_EVENTS_ARTIFACTS_MIME_TYPE,  contents, true);
					}
				} else {
					RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), Messages.getString("RecentEventsChangeHandler.0"), new Exception(), IStatus.ERROR); //$NON-NLS-1$
					retryCount++;
					if (retryCount < RETRY_MAX) {
						boolean added = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
						if (added) { // need to retry
							writeArtifactsFeed(project, stringContents);
						}
					}
				} 
			}
	
		} catch(AuthenticationException e){
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), Messages.getString("RecentEventsChangeHandler.0"), e, IStatus.ERROR); //$NON-NLS-1$
			retryCount++;
			if (retryCount < RETRY_MAX) {
				boolean added = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
				if (added) { // need to retry
					writeArtifactsFeed(project, stringContents);
				}
			}
		} catch (ConcurrentResourceModificationException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (MalformedURLException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (IOException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		}
		finally {
			if (contents != null) {
				try {
					contents.close();
				} catch (IOException e) {
					RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
				}
			}
		}
	}
	

	
	/*
	 * Records the resource wrapped by a changed wrapper in the project's recent artifact cache,
	 * unless that resource is already cached or its entry has not been fetched.
	 */
	private void handleWrapperResourceChange(ChangeEventEntry entry){
		Entry resourceWrapperEntry = null;
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(entry.getChangeEventURL());
		try {
			resourceWrapperEntry = resourceURIEntryCache.get(entry.getResourceURI().toString());
			// Absent when the wrapper fetch missed, or when its wrapped URL was already in the
			// batch from its own event.
			if (resourceWrapperEntry == null) {
				return;
			}
			
			URI resourceUri = (URI) resourceWrapperEntry.getProperty(ResourceProperties.WRAPPED_RESOURCE);
			// get the wrapped resource
			if (resourceUri != null){
				// The project comes from the wrapper's PROJECT property, falling back to the
				// wrapper's URL.
				String projectName = (String) resourceWrapperEntry.getProperty(ResourceProperties.PROJECT);
				if (projectName == null) {
					projectName = ProjectUtil.getInstance().getProjectName(repository.getUrl().toURI().resolve(entry.getResourceURI()).toURL());
				}
				if (projectName != null) {
					// A wrapper DELETE gives the project a comments map so its comment feed is
					// revisited for the deletion.
					if (ChangeEventEntry.JRSChangeEventOperation.DELETE == entry.getOperation() && !recentCommentInfoByProjectCache.containsKey(projectName)) {
						// this cache gets created, in order to let the project know that it has changes, most likely
						// a delete
						recentCommentInfoByProjectCache.put(projectName, new HashMap<String, RecentCommentInfo>());
					}
					HashMap<String, RecentArtifactInfo> recentArtifactInfoCache = recentArtifactInfoByProjectCache.get(projectName);
					if (recentArtifactInfoCache == null) {
						recentArtifactInfoCache = new HashMap<String, RecentArtifactInfo>();
						recentArtifactInfoByProjectCache.put(projectName, recentArtifactInfoCache);
					} else {
						// Skips a wrapped resource already recorded for this project, for example
						// by its own resource event or by an earlier wrapper.
						if (recentArtifactInfoCache.containsKey(resourceUri.toString())) {
							return;
						}
					}
					// The wrapped resource's entry is looked up under the wrapped URI string; if
					// it was never fetched, nothing is recorded.
					Entry resourceEntry = resourceURIEntryCache.get(resourceUri.toString());
					if (resourceEntry != null) {
						RecentArtifactInfo recentArtifactInfo = new RecentArtifactInfo(resourceEntry);
						if (ChangeEventEntry.JRSChangeEventOperation.POST == entry.getOperation()) {
							recentArtifactInfo.setEditType(RecentArtifactInfo.EDIT_TYPE.NEW);
						} else if (ChangeEventEntry.JRSChangeEventOperation.PUT_C == entry.getOperation() || ChangeEventEntry.JRSChangeEventOperation.PUT_U == entry.getOperation()) {
							recentArtifactInfo.setEditType(RecentArtifactInfo.EDIT_TYPE.EDITED);
						}
						// have to put this in the recently created cache
						if (ChangeEventEntry.JRSChangeEventOperation.DELETE != entry.getOperation()) {
							recentArtifactInfoCache.put(resourceUri.toString(), recentArtifactInfo);
							// Needed because collapseChangeEvents does not record wrapper URIs,
							// and the feed loop only writes infos whose URI is in this list. It is
							// appended last, so it comes after directly changed resources.
							if (!createdAndEditedUriList.contains(recentArtifactInfo.getResourceURI().toString() )) {
								createdAndEditedUriList.add(recentArtifactInfo.getResourceURI().toString());
							}

						} else {
							HashMap<String, RecentCommentInfo> recentCommentsInfoCache = recentCommentInfoByProjectCache
							.get(projectName);
							if (recentCommentsInfoCache == null) {
								// this cache gets created, in order to let the project know that it has changes, most likely
								// a delete
								recentCommentsInfoCache = new HashMap<String, RecentCommentInfo>();
								recentCommentInfoByProjectCache.put(projectName, recentCommentsInfoCache);
							}
						}

					}
				}
			}
		} catch (MalformedURLException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (URISyntaxException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		} catch (ConcurrentResourceModificationException e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		}catch (Exception e) {
			RDMPlatform.log(RecentEventsHandlerPlugin.getPluginId(), e);
		}
	}

}
