/*
 * Polls the repository's change-event feed and turns the relevant changes into per-resource work
 * items for the plugin's work manager. Each run picks a start date, which is a one-time
 * regeneration result, the stored timestamp or the current time. It then reads events since that
 * date and drops those too close to the feed's retrieval time. It filters the rest by path,
 * operation and MIME type, fetches the changed entries and groups the events by the resource each
 * one affects. The stored timestamp advances only when all of this finishes without throwing, so a
 * failed run reads the same window again. A one-permit semaphore keeps runs from overlapping, and
 * retryCount carries failure state from one run to the next.
 */
package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import com.ibm.rdm.common.jrs.changehandler.resourcecache.internal.Debug;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventParser;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventUtil;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.core.Tracing;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.query.CommentsQuery;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.FetchProperties;
import com.ibm.rdm.repository.client.query.MultiPurposeFetchQuery;
import com.ibm.rdm.repository.client.query.NavigationProperties;
import com.ibm.rdm.repository.client.query.QueryProperty;
import com.ibm.rdm.repository.client.query.ResourceProperties;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;
import com.ibm.rdm.repository.client.utils.MimeTypeRegistry;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class ExtendedResourceChangeHandler
{
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"; //$NON-NLS-1$
	
	public static final String atomEntryContentType = "application/atom+xml";
	
	public static final String extendedResourceMimeType = MimeTypeRegistry.EXTENDED_RESOURCE.getMimeType();

	public static final String SYSTEM_PROPERTIES_NAMESPACE = "http://jazz.net/xmlns/properties/v0.6%23"; //$NON-NLS-1$
	public static final String DC_NAMESPACE = "http://purl.org/dc/terms/"; //$NON-NLS-1$
	
	/**
	 * Number of consecutive retry failures after which separateEventsByResourceUri stops throwing
	 * and goes on with what it fetched: runs at retryCount 0 and 1 abort, and the run at 2
	 * continues.
	 */
	protected static final int MAX_RETRY_COUNT = 2;
	/**
	 * Counts consecutive runs aborted by ExtendedResourceRetryException; run increments it in its
	 * catch and resets it to 0 after a run that completes.
	 */
	protected int retryCount = 0;
	
	boolean timestampExists = false;
	/**
	 * Cleared before regenerate is called, so regeneration happens at most once per handler, even
	 * if that call throws.
	 */
	boolean runOnce = true;
	
	/**
	 * Replaced on every run, so getLastQueryDate, getTimeStampURL and the fetch and grouping code
	 * all use the repository of the latest run.
	 */
	Repository repository;
	
	//only allow one run at a time
	private final Semaphore inUse = new Semaphore(1, false);

	/**
	 * Leaves repository null until run supplies one.
	 */
	public ExtendedResourceChangeHandler(){
		
	}
	
	public ExtendedResourceChangeHandler(Repository repository){
		this.repository = repository;
	}
	
	/**
	 * If another run holds the single permit, this returns at once and does nothing; otherwise the
	 * permit is released in finally whatever happens.
	 */
	public void run(Repository repository, boolean shouldRefresh) {
		String lastRetrievedString = null;
		if (inUse.tryAcquire()) {	
			try {
											
					Date lastRetrieved = null;
					
					this.repository = repository;
					
					// Asked to refresh, the first run regenerates every extended resource and reads
					// changes from the date the regeneration returns.
					if (shouldRefresh && runOnce) {
						runOnce = false;
						lastRetrieved = RegenerateExtendedResources.getInstance().regenerate(repository);
					}
					// With no regeneration date, the stored timestamp is used; if neither the
					// local nor the server timestamp exists, the current time is used, so such a
					// first run only sees changes from now on.
					if (lastRetrieved == null) lastRetrieved = getLastQueryDate();
					
					if(lastRetrieved == null){
						lastRetrieved = Calendar.getInstance().getTime();
					}
					
					// The formatted date appears only in trace and log text, while the query takes
					// the Date itself; it is declared outside the try so the catch blocks can log
					// it, and it is still null if the failure came before this line.
					lastRetrievedString = DateFormatUtil.format(DATE_FORMAT, lastRetrieved, Locale.US);
					
					if(Debug.TRACE_RESOURCES) Tracing.message("Start: Read RESOURCE change events since: " + lastRetrievedString); //$NON-NLS-1$
					if(Debug.PERFORMANCE_RESOURCES) Tracing.startPerformanceTest("Read RESOURCE change events since: " + lastRetrievedString); //$NON-NLS-1$
										
					ChangeEventParser.Results changeEventResults = ChangeEventUtil.getInstance().getChangeEventsSinceDate(repository, lastRetrieved);
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(changeEventResults.getDateRetrieved());
					// The retrieval date minus two seconds becomes both the cutoff and the next
					// start date: events modified at or after it are removed now and left for the
					// next run, which queries from the cutoff. For example, a retrieval at
					// 10:00:05 gives 10:00:03, so an event at 10:00:04 is dropped here and falls
					// inside the next run's window.
					calendar.add(Calendar.SECOND, -2);
					Date timeShiftedDateRetrieved = calendar.getTime();
					List<ChangeEventEntry> invalidEntries = new ArrayList<ChangeEventEntry>();
					for(ChangeEventEntry eventEntry : changeEventResults.getEntries()) {
						if(!eventEntry.getDateModified().before(timeShiftedDateRetrieved)) {
							invalidEntries.add(eventEntry);
						}
					}
					changeEventResults.getEntries().removeAll(invalidEntries);
					
						
					int eventSize = changeEventResults.getEntries().size();
					
					if(Debug.PERFORMANCE_RESOURCES) {
						Tracing.endPerformanceTest("Read RESOURCE change events since: " + lastRetrievedString, Debug.PERF_TARGET); //$NON-NLS-1$
						Tracing.startPerformanceTest("Handle RESOURCE change events since: " + lastRetrievedString + " count: " + eventSize); //$NON-NLS-1$
					}
					if(Debug.TRACE_RESOURCES) {
						Tracing.message("Completed: Read RESOURCE change events since: " + lastRetrievedString); //$NON-NLS-1$
						Tracing.message("Start: Handle RESOURCE change events since: " + lastRetrievedString); //$NON-NLS-1$
					}
	
					handleChangeEvents(changeEventResults);
					
					// Reached only if handling did not throw; a retry exception skips this line,
					// so the next run starts from the old date.
					updateLastQueryDate(timeShiftedDateRetrieved);
					
					if(Debug.PERFORMANCE_RESOURCES) Tracing.endPerformanceTest("Handle RESOURCE change events since: " + lastRetrievedString + " count: " + eventSize, Debug.PERF_TARGET); //$NON-NLS-1$
					if(Debug.TRACE_RESOURCES) Tracing.message("Completed: Handle RESOURCE change events since: " + lastRetrievedString); //$NON-NLS-1$
						
					// A completed run clears the failure count, so a later fetch shortfall gets
					// both retries again.
					retryCount = 0;
			} catch (ExtendedResourceChangeProcessor.ExtendedResourceRetryException e){
				// This increment is what lets separateEventsByResourceUri stop throwing once the
				// count reaches MAX_RETRY_COUNT.
				retryCount++;
				RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), NLS.bind(Messages.ExtendedResourceChangeHandler_0, new String[]{e.getMessage(), lastRetrievedString}), e, IStatus.ERROR);
			} catch (Exception e){
				// Any other failure is logged at INFO level and leaves both retryCount and the
				// stored timestamp unchanged.
				RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), NLS.bind(Messages.ExtendedResourceChangeHandler_2, lastRetrievedString), e, IStatus.INFO);
			} finally {
				inUse.release();
			}
		}
	}
	
	/**
	 * Grouping may throw the retry exception before anything is queued, so a call queues either
	 * all resource groups or none of them.
	 */
	public void handleChangeEvents(ChangeEventParser.Results results) throws ExtendedResourceChangeProcessor.ExtendedResourceRetryException{
		
		if(Debug.TRACE_RESOURCES) Tracing.message(this.getClass().getSimpleName() + " Unfiltered events:\r\n" +ChangeEventUtil.getInstance().getChangeEventSummary(results.getEntries())); //$NON-NLS-1$
		
		List<ChangeEventEntry> filteredEvents = filterEvents(results.getEntries());
		
		// Nothing relevant remains, so no fetch is made.
		if(filteredEvents.isEmpty()){
			return;
		}
		
		if(Debug.TRACE_RESOURCES) Tracing.message(this.getClass().getSimpleName() + " Initially filtered the following events:\r\n" +ChangeEventUtil.getInstance().getChangeEventSummary(filteredEvents)); //$NON-NLS-1$
		
		//Separate the events by resource and make work items
		
		Map<String, List<ChangeEventEntry>> separatedEvents = separateEventsByResourceUri (filteredEvents);
		
		for (String resourceUrl : separatedEvents.keySet()){
				
			List<ChangeEventEntry> resourceEvents = separatedEvents.get(resourceUrl);
			
			// Adds one work item per resource, keyed by the URL string;
			// ExtendedResourceChangeProcessorJob parses that key back with new URL, so it must be
			// an absolute URL.
			ChangeHandlerPlugin.getDefault().workManager.addWork(resourceUrl.toString(), new ExtendedResourceChangeWorkItem(resourceEvents));
		}
	}

	/**
	 * Returns a map from resource URL string to that resource's events, in input order. Events
	 * that are dropped and only traced include those whose URI cannot be resolved, whose entry was
	 * not fetched, or whose entry lacks the property that names the resource.
	 */
	private Map<String, List<ChangeEventEntry>> separateEventsByResourceUri(List<ChangeEventEntry> filteredEvents) throws ExtendedResourceChangeProcessor.ExtendedResourceRetryException {
		
		Map<String, List<ChangeEventEntry>> separatedEventMap = new HashMap<String, List<ChangeEventEntry>>();
		
		Map<String, URL> changeEventURLToResourceURI = new HashMap<String, URL>();
		List<URL> fetchUrls = new ArrayList<URL>();
		List<String> fetchUrlStrings = new ArrayList<String>();
		
		for(ChangeEventEntry event : filteredEvents)
		{ 
			try {
				// Resolves the event's server-relative URI against the repository URL; on failure
				// the event gets no entry in the lookup map.
				URL url = repository.getUrl().toURI().resolve(event.getResourceURI()).toURL();
				changeEventURLToResourceURI.put(event.getChangeEventURL().toString(), url);
				// Deduplicates by string, so a resource is fetched once even when several events
				// touch it.
				if(!fetchUrlStrings.contains(url.toString())){
					fetchUrls.add(url);
					fetchUrlStrings.add(url.toString());
				}
			} catch (MalformedURLException e) {
				//ignore
			} catch (URISyntaxException e) {
				//ignore
			}
		}
		
		FetchProperties.FetchPropertiesMap fetchURLMap = fetchResourcesNoMatterWhat(repository, fetchUrls);		
		
		//We might not return everything retrieved if
		//the fetch fails.  If this is the case then
		//we need to retry....
		int count = 0;
		// Counts every entry in the map that has a URL and compares that count with the number of
		// URLs requested.
		for (Entry entry : fetchURLMap.values()){
			if(entry != null && entry.getUrl() != null)
			{
				count++;
			}
		}
		if(count < fetchUrls.size()){
			if(Debug.TRACE_RESOURCES) Tracing.message(this.getClass().getSimpleName() +" Error Did not fetch all the resources. Trying again.  Missed "+(fetchUrls.size()-count)); //$NON-NLS-1$
			// Adds the functional user to all projects, then fetches the full list again.
			ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
			fetchURLMap = fetchResourcesNoMatterWhat(repository, fetchUrls);
			//see if this helped
			List<String> matches = new ArrayList<String>();
			for (Entry entry : fetchURLMap.values()){
				if(entry != null && entry.getUrl() != null)
				{
					matches.add(entry.getUrl().toString());
				}
			}
			if(matches.size() < fetchUrls.size())
			{
				// Leaves only the still-missing URLs in fetchUrlStrings, for the message.
				fetchUrlStrings.removeAll(matches);
				
				// Throwing aborts the whole run, and run then raises retryCount and keeps the old
				// timestamp. Once retryCount reaches 2, the misses are only logged, and the events
				// whose entries were fetched are grouped anyway.
				if(retryCount < MAX_RETRY_COUNT)
				{
					throw new ExtendedResourceChangeProcessor.ExtendedResourceRetryException(this.getClass().getSimpleName() +" Error Did not fetch all the resources. Trying again.  Missed " + getList(fetchUrlStrings), null); //$NON-NLS-1$
				} else {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), " Error Did not fetch all the resources.  Maximum number of retries occurred.  Missed "+getList(fetchUrlStrings)+"."
									+ "  Continuing.", new Exception(),IStatus.ERROR); //$NON-NLS-1$
				}			
			}
		}
		
		// The second pass files each event under the resource URL derived from its fetched entry.
		for(ChangeEventEntry event : filteredEvents)
		{
			URL resourceUrl = null;			
			URL url = changeEventURLToResourceURI.get(event.getChangeEventURL().toString());
			if (url != null){
				Entry entry= fetchURLMap.get(url);				
				if (entry != null && entry.getUrl() != null)
				{
					// The checks run in order and the first matching path wins. A resource entry
					// is itself the target. A comment names its target in
					// CommentsQuery.RESOURCE_URI, a bookmark list in NavigationProperties.ABOUT,
					// and a wrapper in ResourceProperties.WRAPPED_RESOURCE.
					if(entry.getUrl().toString().indexOf("/jazz/resources/rdm/resources") > -1) { //$NON-NLS-1$
						resourceUrl = entry.getUrl();
					} else if(entry.getUrl().toString().indexOf("/jazz/resources/rdm/comments") > -1) { //$NON-NLS-1$
						// Unlike the bookmark and wrapper properties, which are cast to URI, this
						// property is cast to String; each kind is resolved against the repository
						// URL the same way.
						String resourceUri = (String)entry.getProperty(CommentsQuery.RESOURCE_URI);
						try {
							if (resourceUri != null)
								resourceUrl = repository.getUrl().toURI().resolve(resourceUri).toURL();
						} catch (MalformedURLException e) {
							//ignore
						} catch (URISyntaxException e) {
							//ignore
						}							
					} else if((entry.getUrl().toString().indexOf("/jazz/resources/rdm/privateBookmarkLists") > -1)||(entry.getUrl().toString().indexOf("/jazz/resources/rdm/publicBookmarkLists") > -1)) { //$NON-NLS-1$      //$NON-NLS-2$
						URI  resourceUri =  (URI)entry.getProperty(NavigationProperties.ABOUT);
						try {
							if (resourceUri != null)								
								resourceUrl = repository.getUrl().toURI().resolve(resourceUri).toURL();
						} catch (MalformedURLException e) {
							//ignore
						} catch (URISyntaxException e) {
							//ignore
						}																
					} else if((entry.getUrl().toString().indexOf("/jazz/resources/rdm/wrapperResources") > -1)){ //$NON-NLS-1$
							URI resourceUri = (URI)entry.getProperty(ResourceProperties.WRAPPED_RESOURCE);
							try {
								if (resourceUri != null)
									resourceUrl = repository.getUrl().toURI().resolve(resourceUri).toURL();
							} catch (MalformedURLException e) {
								//ignore
							} catch (URISyntaxException e) {
								//ignore
							}
					}
					// Events for the same resource share one list and keep their original order.
					if (resourceUrl != null) {
						List<ChangeEventEntry> changeEvents = separatedEventMap.get(resourceUrl.toString());
						if (changeEvents == null) {
							changeEvents = new ArrayList<ChangeEventEntry>();
							separatedEventMap.put(resourceUrl.toString(), changeEvents);
						}
						changeEvents.add(event);
					}
				}
				
			}
			if (resourceUrl == null){
				if(Debug.TRACE_RESOURCES) Tracing.message(this.getClass().getSimpleName() +" Unable to extract a resource url for " + event.getResourceURI().toString()); //$NON-NLS-1$
			}
		}			
		return separatedEventMap;
	}
	
	/**
	 * This may be overridden to provide additional filtering for subclasses
	 * @param events
	 */
	public List<ChangeEventEntry> filterEvents(List<ChangeEventEntry> events){
						
		List<ChangeEventEntry> filteredEvents = new ArrayList<ChangeEventEntry>();
		
		for (ChangeEventEntry event : events){
			if(isResourceChange(event) ||
					isWrapperChange(event) ||
					isCommentChange(event) || 
					isPublicBookmarkChange(event) || 
					isPrivateBookmarkChange(event)){
				
				filteredEvents.add(event);
			}
		}
		
		return filteredEvents;
	}
	
	/**
	 * Fetches the given resources, falling back to the archived resources for any misses.
	 * @param repository
	 * @param fetchUrls
	 * @return
	 */
	public static FetchProperties.FetchPropertiesMap fetchResourcesNoMatterWhat(Repository repository, List <URL> fetchUrls) {
		// Entries are looked up by the URL objects themselves; a miss is a URL with no entry or
		// with an entry whose URL is null.
		FetchProperties.FetchPropertiesMap fetchMap = FetchProperties.fetch(
				fetchUrls.toArray(new URL[fetchUrls.size()]),
				null,
				MultiPurposeFetchQuery.instance,
				new QueryProperty[0]);
		// try fetching the misses as archived resources
		List<URL> fetchMisses = new ArrayList<URL>();
		for (URL url: fetchUrls) {
			Entry entry = fetchMap.get(url);
			if (entry == null || entry.getUrl() == null ) {
				fetchMisses.add(url);
			}
		}
		if (!fetchMisses.isEmpty()) {
			if( Debug.TRACE_RESOURCES ) Tracing.message( "In: Fetch Archived Resources: " + getUrlList(fetchMisses)); //$NON-NLS-1$
			// Archive results are merged into the same map and overwrite entries that have the
			// same key.
			fetchMap.putAll(FetchProperties.fetchArchivedResources(fetchMisses));
		}
		int count = 0;
		for (Entry entry : fetchMap.values()) {
			if(entry != null && entry.getUrl() != null)
			{
				count++;
			}
		}
		// The shortfall is only traced, and the map may still be incomplete, so callers must check
		// the entries themselves, as separateEventsByResourceUri does.
		if(count < fetchUrls.size()){
			if(Debug.TRACE_RESOURCES) Tracing.message("fetchResourcesNoMatterWhat Error Did not fetch all the resources. "+"Missed "+(fetchUrls.size()-count)); //$NON-NLS-1$
		}
		return fetchMap;
	}

	/**
	 * Accepts PUT_U, POST and DELETE of non-Atom, non-upload content under the resources
	 * collection; any other operation is ignored.
	 */
	public boolean isResourceChange(ChangeEventEntry entry){
		if(entry.getResourceURI().toString().startsWith("/jazz/resources/rdm/resources") && //$NON-NLS-1$
				!entry.getResourceMimeType().startsWith(atomEntryContentType) &&
				!MimeTypeRegistry.UPLOAD.getMimeType().equals(entry.getResourceMimeType()) &&
				((ChangeEventEntry.JRSChangeEventOperation.PUT_U == entry.getOperation()) || 
				(ChangeEventEntry.JRSChangeEventOperation.POST == entry.getOperation()) || 
				(ChangeEventEntry.JRSChangeEventOperation.DELETE == entry.getOperation()) ) ){
			
			return true;
		}
		return false;
	}
	
	/**
	 * Only a POST into a specific collection counts; a comment whose owning collection is missing
	 * or is the top-level comments collection is ignored.
	 */
	public boolean isCommentChange(ChangeEventEntry entry) {
		if(entry.getResourceURI().toString().startsWith("/jazz/resources/rdm/comments") && //$NON-NLS-1$
				(ChangeEventEntry.JRSChangeEventOperation.POST == entry.getOperation()) &&
				entry.getOwningCollection() != null &&
				!entry.getOwningCollection().toString().equals("/jazz/resources/rdm/comments") //$NON-NLS-1$
				){
			return true;
		}
		return false;		
	}
	
	/**
	 * Matches a POST into a collection other than the top-level public list collection, or any
	 * PUT_C or PUT_U. The MIME type must also begin with the Atom type and be longer than it, so a
	 * bare atom+xml type is rejected.
	 */
	protected boolean isPublicBookmarkChange(ChangeEventEntry entry) {
		if((((entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.POST) && 
				(entry.getOwningCollection() != null) && 
				!entry.getOwningCollection().toString().equals("/jazz/resources/rdm/publicBookmarkLists")) ||  //$NON-NLS-1$
				entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.PUT_C || 
				entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.PUT_U)&&
				entry.getResourceMimeType().startsWith(atomEntryContentType) &&
				!atomEntryContentType.equals(entry.getResourceMimeType()) &&
				entry.getResourceURI().toString().startsWith("/jazz/resources/rdm/publicBookmarkLists")){ //$NON-NLS-1$
					return true;
				}
		return false;		
	}
	
	/**
	 * Same test as isPublicBookmarkChange, applied to the private bookmark list collection.
	 */
	protected boolean isPrivateBookmarkChange(ChangeEventEntry entry) {
		if((((entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.POST) && 
				(entry.getOwningCollection() != null) && 
				!entry.getOwningCollection().toString().equals("/jazz/resources/rdm/privateBookmarkLists")) ||  //$NON-NLS-1$
				entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.PUT_C || 
				entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.PUT_U)&&
				entry.getResourceMimeType().startsWith(atomEntryContentType) &&
				!atomEntryContentType.equals(entry.getResourceMimeType()) &&
				entry.getResourceURI().toString().startsWith("/jazz/resources/rdm/privateBookmarkLists")){ //$NON-NLS-1$
					return true;
				}
		return false;		
	}
	
	/**
	 * Any operation counts here, including DELETE, as long as the content is not Atom.
	 */
	protected boolean isWrapperChange(ChangeEventEntry entry) {
		if(!entry.getResourceMimeType().startsWith(atomEntryContentType) &&
				entry.getResourceURI().toString().startsWith("/jazz/resources/rdm/wrapperResources")){ //$NON-NLS-1$
			return true;
		}			
		return false;
	}		
	

	/**
	 * Returns the local timestamp if there is one; otherwise it asks the server and caches a
	 * non-null answer locally. It returns null when neither has a timestamp, and run then uses the
	 * current time.
	 */
	public Date getLastQueryDate() 
	{
		Date localTimestamp = ChangeHandlerPlugin.getDefault().getLocalExtendedResourceTimestamp();
		if(localTimestamp == null) {
			
			localTimestamp = ChangeHandlerPlugin.getDefault().getServerExtendedResourceTimestamp(repository);
			
			if(localTimestamp != null){
				ChangeHandlerPlugin.getDefault().setLocalExtendedResourceTimestamp(localTimestamp);
			}
		}
		return localTimestamp;
	}
	
	/**
	 * Resolves the relative path against the repository URL by java.net.URL rules: a base ending
	 * in a slash keeps its last path segment, and otherwise that segment is replaced. Returns null
	 * if the result is malformed.
	 */
	public URL getTimeStampURL(){
		
		try {
			URL timestampURL = new URL (this.repository.getUrl(), "resources/rdm/extendedResourceTimestamp"); //$NON-NLS-1$
			return timestampURL;
		} catch (MalformedURLException e) {
			return null;
		}
	}
	
	/**
	 * Stores the date as the local timestamp, which getLastQueryDate then returns before asking
	 * the server.
	 */
	public void updateLastQueryDate(Date lastQueryDate, boolean regenerate)
	{
		ChangeHandlerPlugin.getDefault().setLocalExtendedResourceTimestamp(lastQueryDate);
	}
	
	public void updateLastQueryDate(Date lastQueryDate)
	{
		updateLastQueryDate(lastQueryDate, false);
	}
	
	/**
	 * Appends a comma after every URL and then deletes the last comma, so two URLs a and b become
	 * "a,b" and an empty list gives an empty string.
	 */
	public static String getUrlList(List<URL> urls){
		StringBuffer sb = new StringBuffer();
		String separator = ","; //$NON-NLS-1$
		for (URL url : urls){
			sb.append(url.toString()+separator);
		}
		if (sb.lastIndexOf(separator)>-1)
			sb.deleteCharAt(sb.lastIndexOf(separator));
		return sb.toString();
	}
	
	/**
	 * Same comma join as getUrlList, applied to strings.
	 */
	public static String getList(List<String> urls){
		StringBuffer sb = new StringBuffer();
		String separator = ","; //$NON-NLS-1$
		for (String url : urls){
			sb.append(url+separator);
		}
		if (sb.lastIndexOf(separator)>-1)
			sb.deleteCharAt(sb.lastIndexOf(separator));
		return sb.toString();
	}
	
}
