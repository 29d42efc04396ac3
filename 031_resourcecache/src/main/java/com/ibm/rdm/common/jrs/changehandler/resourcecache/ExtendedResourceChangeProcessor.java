/*
 * Keeps a per-resource extended-resource record in step with repository changes to the resource,
 * its wrapper, its public and private bookmarks and its comments. handleChangeEvents fetches the
 * resource together with any private bookmarks named by the events, deletes the record when the
 * resource is archived, and otherwise hands a loaded or newly built record to
 * processExtendedResource. That method issues one multi-HEAD for the related items' ETags, runs
 * five update steps that each report whether they changed the record, and commits through POST or
 * PUT only if one did. On authentication failures the code calls addFunctionalUserToAllProjects
 * and throws ExtendedResourceRetryException when that reports a reload; most other errors are
 * logged and dropped. The is*Change predicates classify change events by URI prefix, operation and
 * MIME type.
 */
package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import com.ibm.rdm.common.jrs.changehandler.resourcecache.internal.Debug;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventUtil;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.core.Tracing;
import com.ibm.rdm.repository.client.ConcurrentResourceModificationException;
import com.ibm.rdm.repository.client.ExtendedResource;
import com.ibm.rdm.repository.client.M7RepositoryClient;
import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.RDMRepositoryClientPlugin;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.ResourceCreationException;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.impl.ExtendedResourceImpl;
import com.ibm.rdm.repository.client.impl.ExtendedResourceImpl.ExtendedResourceAttributeGroup;
import com.ibm.rdm.repository.client.query.CommentsCollectionUtil;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.FetchProperties;
import com.ibm.rdm.repository.client.query.FetchProperties.FetchPropertiesMap;
import com.ibm.rdm.repository.client.query.JRSResultsParser;
import com.ibm.rdm.repository.client.query.MultiPurposeFetchQuery;
import com.ibm.rdm.repository.client.query.NavigationProperties;
import com.ibm.rdm.repository.client.query.QueryProperty;
import com.ibm.rdm.repository.client.query.ResourceProperties;
import com.ibm.rdm.repository.client.query.ResultSet;
import com.ibm.rdm.repository.client.utils.ExtendedResourceUtil;
import com.ibm.rdm.repository.client.utils.MimeTypeRegistry;
import com.ibm.rdm.repository.client.utils.MultiHeadUtil;
import com.ibm.rdm.repository.client.utils.MultiHeadUtil.MultiHeadToken;
import com.ibm.rdm.repository.client.utils.RepositoryList;
import com.ibm.rdm.repository.client.utils.ResourceUtil;
import com.ibm.rdm.repository.client.utils.WrapperResourceUtil;
import com.ibm.rdm.tag.util.BookmarkUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.auth.AuthenticationException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Takes care of processing ChangeEventEntry objects for RESOURCE,
 * Comment Objects, WrapperResource Objects, PublicBookmark objects
 *
 */
@SuppressWarnings("unchecked")
public class ExtendedResourceChangeProcessor {
	
	/**
	 * Signals that the event batch should be processed again later; it is thrown after a
	 * functional-user reload, on a 409 when creating the record, and when a fetched public
	 * bookmark has no URL while the record already exists.
	 */
	public static class ExtendedResourceRetryException extends Exception {
		
		private static final long serialVersionUID = 1L;

		public ExtendedResourceRetryException(Exception e) {
			super(e);
		}
		
		public ExtendedResourceRetryException(String string, Exception e) {
			super(string,e);
		}
	}
	
	/**
	 * Shared instance returned by getInstance; the class holds no per-call state in fields, so
	 * every method works only from its arguments.
	 */
	public static ExtendedResourceChangeProcessor instance = new ExtendedResourceChangeProcessor();
	/**
	 * Used as a prefix test: the bookmark predicates accept a MIME type that starts with this
	 * value but is not equal to it, so a parameterised type such as
	 * "application/atom+xml;type=entry" passes while the bare type does not.
	 */
	public static String atomEntryContentType = "application/atom+xml";
	
	/**
	 * MIME type sent with both the POST that creates the record and the PUT that updates it.
	 */
	public static String extendedResourceMimeType = MimeTypeRegistry.EXTENDED_RESOURCE.getMimeType();
	public static ExtendedResourceChangeProcessor getInstance() {
		return instance;
	}

	/**
	 * Handle change events - RESOURCE COMMENT PUBLIC BOOKMARK Wrapper
	 * Resource change
	 */
	public void handleChangeEvents(URL resourceUrl, List<ChangeEventEntry> resourceEvents) throws ExtendedResourceRetryException {
		// An empty event list does nothing at all: no fetch, no trace and no finally-block
		// tracing.
		if (!resourceEvents.isEmpty()) {
			if (Debug.TRACE_RESOURCES) {
				Tracing.message(this.getClass().getSimpleName() + " For " + resourceUrl.toString() + " processing the following events:\r\n" + ChangeEventUtil.getInstance().getChangeEventSummary(resourceEvents));
			}
			try {
				Repository repository = RepositoryList.getInstance().findRepositoryForResource(resourceUrl);
				List <URI> privateBookmarkURIs = new ArrayList<URI>();
				List<URL> fetchUrls = new ArrayList<URL>();
				fetchUrls.add(resourceUrl);
				// Only private bookmark events add work here; each event URI is resolved against
				// the repository URL so that the bookmark is fetched in the same call as the
				// resource and can later be looked up in the same map.
				for (ChangeEventEntry event : resourceEvents) {
					if (isPrivateBookmarkChange(event)) {
						privateBookmarkURIs.add(event.getResourceURI());
						fetchUrls.add(repository.getUrl().toURI().resolve(event.getResourceURI()).toURL());
					}
				}
				// The resulting map is passed down to updatePrivateBookmarkResourceInformation,
				// which reads bookmark entries from it instead of fetching them again.
				FetchPropertiesMap fetchedResources = ExtendedResourceChangeHandler.fetchResourcesNoMatterWhat(repository, fetchUrls);
				Entry resourceEntry = fetchedResources.get(resourceUrl);
				if (Debug.TRACE_RESOURCES) {
					Tracing.message("In: HandleChangeEvents for "
							+ (resourceEntry != null
									&& resourceEntry
											.getUrl() != null ? resourceEntry
									.getUrl().toString() : "Unknown resource"));
				}
				// A missing entry or an entry without a URL is treated as an access problem and
				// handled in the else branch below.
				if (resourceEntry != null
						&& resourceEntry
								.getUrl() != null) {
					ExtendedResource extendedResource = ExtendedResourceUtil
							.getInstance()
							.getExtendedResource(resourceUrl);
					// An archived resource ends processing here: the existing record, if any, is
					// deleted, and with no record there is nothing to delete and the method simply
					// returns.
					Boolean	isArchived = (Boolean) resourceEntry.getProperty(ResourceProperties.ARCHIVED);
					if (isArchived != null && isArchived.booleanValue()) {
						if (isArchived != null &&
								isArchived.booleanValue() && extendedResource != null && extendedResource.getExtendedResourceURL() != null ) {
							URL extendedResourceURL = extendedResource.getExtendedResourceURL();
							RepositoryClient.INSTANCE.delete(extendedResourceURL, true);
							RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), "In: Handling DELETE Resource. Deleted " + 
									extendedResourceURL.toString(), null, IStatus.INFO);
						}
						return;
					}
					// With no stored record, uploads are skipped entirely; any other type gets a
					// new record built from the fetched entry, which has no extended-resource URL
					// yet, so commitExtendedResource will POST it.
					if (extendedResource == null) {
						if (MimeTypeRegistry.UPLOAD.getMimeType().equals(resourceEntry.getMimeType())) {
							return;
						}
						extendedResource = new ExtendedResourceImpl(resourceEntry);
					}
					processExtendedResource(
							extendedResource,
							resourceEntry, privateBookmarkURIs, fetchedResources);
				} else {
					// When addFunctionalUserToAllProjects reports a reload, the batch is retried;
					// otherwise the failure is logged at INFO and the events are treated as
					// handled.
					boolean reloading = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
					if (reloading) {
						throw new ExtendedResourceRetryException(
								NLS.bind(Messages.ExtendedResourceChangeProcessor_2,new Object[] {
										resourceUrl.toString()}),null);
					} else {
						RDMPlatform.log(ChangeHandlerPlugin.getPluginId(),
								Messages.ExtendedResourceChangeProcessor_6,new Exception(),IStatus.INFO);
						return;
					}
				}
			} catch (ExtendedResourceRetryException e) {
				// Retry exceptions are rethrown untouched so the generic catch below does not log
				// and swallow them.
				throw e;
			} catch (Exception e) {
				// Any other failure is logged at INFO with the resource URL, and the events count
				// as processed with no retry.
				RDMPlatform
						.log(ChangeHandlerPlugin
								.getPluginId(),
								NLS
										.bind(
												Messages.ExtendedResourceChangeProcessor_4,
												new Object[] { resourceUrl
														.toString() }), e,
								IStatus.INFO);
			} finally {
				// Runs whether the method returned, threw a retry or logged an error.
				if (Debug.PERFORMANCE_RESOURCES) {
					Tracing.message(this.getClass().getSimpleName() + " processed " + resourceEvents.size() + " events");
				}
				if (Debug.TRACE_RESOURCES) {
					Tracing
							.message("Complete: Handle RESOURCE change events for "
									+ (resourceUrl
											.toString()));
				}
			}
		}
	}
	
	/**
	 * The multi-HEAD runs first so every update step compares stored ETags against the same
	 * snapshot; each step then mutates the record in place, and the combined flag decides whether
	 * it is written back.
	 */
	protected ExtendedResource processExtendedResource(ExtendedResource extendedResource, Entry resourceEntry, List<URI> privateBookmarkURIs, FetchPropertiesMap fetchedResources
							) throws ExtendedResourceRetryException
	{
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(extendedResource.getURL());
		Map<String, MultiHeadToken> headMap = performMultiHead(extendedResource, repository);

		boolean bModified = updateResourceInformation(extendedResource, resourceEntry);
		
		// The update call sits on the left of || so it is never short-circuited; each of the five
		// steps runs even after an earlier one already reported a change.
		bModified = updateWrapperResourceInformation(extendedResource, headMap) || bModified;
		
		bModified = updatePublicBookmarkResourceInformation(extendedResource, headMap) || bModified;
		
		bModified = updatePrivateBookmarkResourceInformation(extendedResource, privateBookmarkURIs, headMap, fetchedResources) || bModified;
		
		bModified = updateCommentResourceInformation(extendedResource, headMap) || bModified;
		
		// An unchanged record is not written; the record is returned in either case.
		if (bModified) {
			commitExtendedResource(extendedResource);
		} else {
			if (Debug.TRACE_RESOURCES) {
				Tracing.message("In: ProcessExtendedResource No change was made to "
						+ extendedResource.getExtendedResourceURL()
								.toString() + " for "
						+ extendedResource.getURL().toString());
			}
		}
		
		return extendedResource;
		
	}

	
	/**
	 * Collects absolute URLs for up to three related items that the record already knows and HEADs
	 * them in one call. A URI error stops further URLs from being added, but those already
	 * collected are still sent. The map is keyed by relative URI string; an item missing from it
	 * makes its update step treat it as modified, so an empty map after a failure forces a full
	 * refresh of each related item.
	 */
	protected Map<String, MultiHeadToken> performMultiHead(
			ExtendedResource extendedResource,
			Repository repository) throws ExtendedResourceRetryException {
		Map<String, MultiHeadToken> multiHeadMap = new HashMap<String, MultiHeadToken>();
		List<URL> headUrls = new ArrayList<URL>();
		try {
			if (extendedResource.getCommentsCollection() != null) {
				headUrls.add(repository.getUrl().toURI().resolve(extendedResource.getCommentsCollection()).toURL());
			}
			if (extendedResource.getPublicBookmark() != null) {
				headUrls.add(repository.getUrl().toURI().resolve(extendedResource.getPublicBookmark()).toURL());
			}
			if (extendedResource.getWrapperResource() != null) {
				headUrls.add(repository.getUrl().toURI().resolve(extendedResource.getWrapperResource()).toURL());
			}
		} catch (URISyntaxException e) {
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
		} catch (MalformedURLException e) {
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
		}
		try {
			Map multiHeadTokens = MultiHeadUtil.head(headUrls.toArray(new URL[headUrls.size()]));
			Iterator iter = multiHeadTokens.values().iterator();
			while (iter.hasNext()) {
				MultiHeadToken multiHeadToken = (MultiHeadToken)iter.next();
				// The token URL is relative to the repository's "resources/" path; it is rebuilt
				// as an absolute URL and then relativised so the key has the same form as the URIs
				// stored on the record.
				URL headURL = new URL(repository.getUrl(), "resources/"+multiHeadToken.getURL());
				multiHeadMap.put(ResourceUtil.getInstance().getRelativeURI(headURL), multiHeadToken);
			}
		} catch(AuthenticationException e) {
			// An authentication failure asks for a retry only when the functional user is being
			// added; otherwise it is logged and an empty or partial map is returned.
			boolean reloading = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
			if (reloading) {
				throw new ExtendedResourceRetryException(NLS.bind(Messages.ExtendedResourceChangeProcessor_5, new Object[] {repository.getUserId()}), e);
			} else {
				RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), Messages.ExtendedResourceChangeProcessor_6, e, IStatus.INFO);
			}
		} catch(IOException e) {
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
		}
		return multiHeadMap;
	}

	/**
	 * A record without an extended-resource URL always counts as modified. Otherwise it counts as
	 * unchanged only when both ETags are present and equal, so a missing ETag on either side
	 * triggers a refresh from the entry.
	 */
	protected boolean updateResourceInformation(
			ExtendedResource extendedResource, Entry resourceEntry) {
		
		boolean bModified = true;
		
		if (extendedResource != null
				&& extendedResource	.getExtendedResourceURL() == null) { //catches lack of extended resource url from being retrieved
			bModified = true;
		} else {
			String oldETag = extendedResource.getETag();
			String newETag = resourceEntry.getETag();
			if (oldETag != null && newETag != null && oldETag.equals(newETag)){				
				bModified = false;
			}
		}
		
		if(bModified) {
			extendedResource.update(resourceEntry);
		}
		
		return bModified;
	}

	/**
	 * The wrapper is unchanged only when its URI and ETag are stored, the HEAD map has an entry
	 * under that URI, and the ETags match. Otherwise the wrapper entry is looked up through the
	 * project and its URI, ETag, name, description and attribute groups are copied. The method
	 * returns true even when no wrapper entry is found.
	 */
	protected boolean updateWrapperResourceInformation(ExtendedResource extendedResource, Map<String, MultiHeadToken> headMap) throws ExtendedResourceRetryException {
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(extendedResource.getURL());
		Project project = repository.getProject(extendedResource.getProjectName());
		boolean bModified = true;
		if (extendedResource.getWrapperResource() != null
				&& extendedResource.getWrapperResourceETag() != null
				&& headMap.get(extendedResource.getWrapperResource().toString()) != null
				&& extendedResource.getWrapperResourceETag().equals(
						headMap.get(extendedResource.getWrapperResource().toString()).getETag())) {
			bModified = false;
		}
		if (bModified) {
				Entry wrapperEntry = WrapperResourceUtil.getWrapperResourceEntry(project, extendedResource.getURL(), extendedResource.getMimeType());
				if (wrapperEntry != null
						&& wrapperEntry.getUrl() != null) {
					try {
						extendedResource.setWrapperResource(new URI(ResourceUtil.getInstance().getRelativeURI(wrapperEntry.getUrl())));
					} catch (URISyntaxException e) {
						RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
					}
					extendedResource.setWrapperResourceETag(wrapperEntry.getETag());
					String newName = wrapperEntry.getShortName();
					String newDesc = (String) wrapperEntry
							.getProperty(ResourceProperties.DESCRIPTION);

					// Name and description are overwritten together when either differs, so a null
					// new value for one replaces the stored value: newName "B" with newDesc null
					// sets the description to null.
					if (((newName != null && !newName
							.equals(extendedResource.getName())) || (newDesc != null && !newDesc
							.equals(extendedResource.getDescription())))) {
						extendedResource.setName(newName);
						extendedResource.setDescription(newDesc);

					}
					String attributeGroupsString = (String) wrapperEntry
							.getProperty(ResourceProperties.ATTRIBUTE_GROUP);

					// The property holds comma-separated group keys; for "g1,g2" two groups are
					// built, each with the attribute and attribute-type maps read from that key's
					// properties, and the whole list replaces the stored groups.
					if (attributeGroupsString != null) {
						List attributeGroups = new ArrayList();
						for (StringTokenizer st = new StringTokenizer(
								attributeGroupsString, ","); st.hasMoreTokens();) {
							String key = st.nextToken();
							Map attributes = (Map) wrapperEntry
									.getProperty(ResourceProperties
											.newAttributesProperty(key));
							Map attributeTypes = (Map) wrapperEntry
									.getProperty(ResourceProperties
											.newAttributeTypesProperty(key));
							ExtendedResourceAttributeGroup group = new ExtendedResourceImpl.ExtendedResourceAttributeGroup(
									key, attributes, attributeTypes);
							attributeGroups.add(group);
						}
						extendedResource.setAttributeGroups(attributeGroups);
					}
				}
			}
		return bModified;
	}
	
	/**
	 * Unchanged only when the stored bookmark URI and ETag match the HEAD map. Otherwise the
	 * bookmark URI is taken from the record or, when absent, looked up through the project, and
	 * the bookmark is fetched so its parent folder, URI, ETag and tags can be copied onto the
	 * record.
	 */
	protected boolean updatePublicBookmarkResourceInformation(ExtendedResource extendedResource, Map<String, MultiHeadToken> headMap) throws ExtendedResourceRetryException {
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(extendedResource.getURL());
		boolean bModified = true;
		URI publicBookmarkUri = extendedResource.getPublicBookmark();
		if (publicBookmarkUri != null
				&& extendedResource.getPublicBookmarkETag() != null
				&& headMap.get(extendedResource.getPublicBookmark().toString()) != null
				&& extendedResource.getPublicBookmarkETag().equals(
						headMap.get(extendedResource.getPublicBookmark().toString()).getETag())) {
			bModified = false;
		}
		if (bModified) {
			Entry bookmarkEntry = null;
			if (publicBookmarkUri == null) {
				Project project = repository.getProject(extendedResource.getProjectName());
				if (project != null) {
					try {
						URL publicBookmarkUrl = BookmarkUtil.getInstance().getPublicBookmarkUrl(project, extendedResource.getURL());
						if (publicBookmarkUrl != null) {
							publicBookmarkUri = publicBookmarkUrl.toURI();
						}
					} catch (URISyntaxException e) {
						RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
					}
				}
			}
			if(publicBookmarkUri != null) {
				try {
					URL bookmarkUrl = repository.getUrl().toURI().resolve(publicBookmarkUri).toURL();
					bookmarkEntry = FetchProperties.fetch(bookmarkUrl, null, MultiPurposeFetchQuery.instance, new QueryProperty[0]);
				} catch (MalformedURLException e) {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
				} catch (URISyntaxException e) {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
				}
			}
			// A fetched entry without a URL means a retry only when the record already exists in
			// the repository; for an unsaved record the step just reports a change.
			if (bookmarkEntry != null) {
				try {
				if (bookmarkEntry.getUrl() != null) {
						
						extendedResource.setParentFolder((URI) bookmarkEntry.getProperty(NavigationProperties.PARENT));
						
						URI bookmarkUri = new URI(ResourceUtil.getInstance().getRelativeURI(bookmarkEntry.getUrl()));
						extendedResource.setPublicBookmark(bookmarkUri);
						extendedResource.setPublicBookmarkETag(bookmarkEntry.getETag());
						
						// drop the tags previously mapped to this bookmark
						removeTagsAssociatedWithBookmark(extendedResource, bookmarkUri);
						
						List tags = (List) bookmarkEntry.getProperty(NavigationProperties.TAG);
						if (tags != null) {
							extendedResource.addTags(tags);
							Iterator iter = tags.iterator();
							URI tagUri;
							while(iter.hasNext()) {
								tagUri = (URI)iter.next();
								extendedResource.addTagToBookmarkMapEntry(tagUri.toString(), bookmarkUri);
							}
						}
					} else {
						if (extendedResource.getExtendedResourceURL() != null ) {
							throw new ExtendedResourceRetryException(null);
						}
					}
				} catch (ExtendedResourceRetryException e) {
					throw e;
				} catch (Exception e) { 
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
				}
			} else {
				// Reached when no bookmark URI could be found or the fetch produced nothing; this
				// is handled like an access failure.
				boolean reloading = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
				if (reloading) {
					throw new ExtendedResourceRetryException(null);
				} else {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(),
							Messages.ExtendedResourceChangeProcessor_6,new Exception(),IStatus.INFO);
					return bModified;
				}
			}
		}
		return bModified;
	}
	
	/**
	 * Reports a change whenever any private bookmark URI was passed in, even if none of them can
	 * be read. Each bookmark's previously mapped tags are removed before its current tags are
	 * added, so a bookmark that cannot be fetched loses its tags on the record.
	 */
	protected boolean updatePrivateBookmarkResourceInformation(ExtendedResource extendedResource, List<URI> privateBookmarkURIs, Map<String, MultiHeadToken> headMap,
															   FetchPropertiesMap fetchedResources) {
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(extendedResource.getURL());
		boolean bModified = !privateBookmarkURIs.isEmpty();
		
		
		Iterator iter = privateBookmarkURIs.iterator();
		while(iter.hasNext()) {
			URI uri = (URI)iter.next();
			removeTagsAssociatedWithBookmark(extendedResource, uri);
			try {
				// The key is built the same way as in handleChangeEvents, which is what lets the
				// entry fetched there be found here.
				Entry bookmarkEntry = fetchedResources.get(
						repository.getUrl().toURI().resolve(uri).
						toURL());
				
				if(bookmarkEntry != null && bookmarkEntry.getUrl() != null) {
					Boolean isArchived = (Boolean) bookmarkEntry.getProperty(ResourceProperties.ARCHIVED);
					// Tags are taken only when the ARCHIVED property is present and false; a
					// missing property leaves the bookmark's tags removed.
					if (isArchived != null && isArchived.booleanValue() == Boolean.FALSE){ // don't process the tags from archived bookmarks
						List tags = (List)bookmarkEntry.getProperty(NavigationProperties.TAG);
						if (tags != null) {
							extendedResource.addTags(tags);
							Iterator it = tags.iterator();
							URI tagUri;
							while(it.hasNext()) {
								tagUri = (URI)it.next();
								extendedResource.addTagToBookmarkMapEntry(tagUri.toString(), uri);
							}
						}
					}
				}
			} catch (URISyntaxException e) {
				RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
			} catch (MalformedURLException e) {
				RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
			}
		}
		return bModified;
	}

	/**
	 * Removes only the tags whose mapping points at the given bookmark; tags mapped to another
	 * bookmark or not mapped at all are kept. Matching tags are gathered and removed in one call
	 * after the loop, so the tag list is not changed while it is being iterated.
	 */
	protected void removeTagsAssociatedWithBookmark(ExtendedResource extendedResource, URI bookmarkUri) {
		List<URI> tagsToRemove = new ArrayList<URI>();
		Map<String,URI> tagToBookmarkMap = extendedResource.getTagToBookmarkMap();
		
		URI tagUri;
		for (Iterator iter = extendedResource.getTags().iterator(); iter.hasNext();) { // Remove the old/existing tags from this bookmark
			tagUri = (URI)iter.next();
			
			if (bookmarkUri.equals(tagToBookmarkMap.get(tagUri.toString()))) {
				// add this tag to be removed
				tagsToRemove.add(tagUri);
				// remove the old mapping entry
				extendedResource.removeTagToBookmarkMapEntry(tagUri.toString());
			}
		}
		extendedResource.removeTags(tagsToRemove);
	}

	/**
	 * Reads the comments feed of the resource to refresh the comment count and the
	 * comments collection ETag when the collection has changed.
	 */
	protected boolean updateCommentResourceInformation(ExtendedResource extendedResource, Map<String, MultiHeadToken> headMap) throws ExtendedResourceRetryException {
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(extendedResource.getURL());
		boolean bModified = true;
		URI commentsCollectionUri = extendedResource.getCommentsCollection();
		
		if (commentsCollectionUri != null
				&& extendedResource.getCommentsCollectionETag() != null
				&& headMap.get(extendedResource.getCommentsCollection().toString()) != null
				&& extendedResource.getCommentsCollectionETag().equals(headMap.get(extendedResource.getCommentsCollection().toString()).getETag())) {
			bModified = false;
		}

		
		if (bModified) {
			// The HEAD on the resource only probes for an authentication failure before the
			// comments URL is derived; its result and any other IO error are ignored.
			if (commentsCollectionUri == null)
			{
				try
				{
					RepositoryClient.INSTANCE.head(extendedResource.getURL());
				}
				catch (AuthenticationException e)
				{
					boolean reloading = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
					if (reloading) {
						throw new ExtendedResourceRetryException(NLS.bind(Messages.ExtendedResourceChangeProcessor_5, new Object[] {repository.getUserId()}), e);
					} else {
						RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), Messages.ExtendedResourceChangeProcessor_6, e, IStatus.INFO);
					}
				}
				catch (IOException e)
				{
				}
				// the comments collection URI is not known yet, derive it from the resource URL
				URL commentsListURL = CommentsCollectionUtil.getCommentsURLForResource(extendedResource.getURL());
				// The derived URL is used only if it exists; otherwise the URI stays null and no
				// comment data is read, yet the step still reports a change.
				if(M7RepositoryClient.exists(commentsListURL)) {
					try {
						commentsCollectionUri = new URI(ResourceUtil.getInstance().getRelativeURI(commentsListURL));
					} catch (URISyntaxException e) {
						RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
					}
				}
			}
			
			if (commentsCollectionUri != null) {
				try {
					// One-element array used as an out-parameter that read fills with the response
					// token, whose ETag is stored below.
					Token[] token = new Token[1];
					InputStream feed = RepositoryClient.INSTANCE
							.read(repository.getUrl().toURI().resolve(commentsCollectionUri).toURL(), token);
					Node node;
					try {
						node = JRSResultsParser.read(feed);
					} finally {
						// The feed stream is closed even when parsing fails.
						feed.close();
					}
					
					ResultSet  results = new ResultSet(new HashMap(),
							Entry.class, repository.getUrl()
							);
					JRSResultsParser.parseFeed(node, results);
					if (results != null) {
						// The comment count is the number of parsed feed entries stored as text:
						// three entries give "3".
						extendedResource.setCommentCount(String.valueOf(results.getResultSize()));
						extendedResource.setCommentsCollection(commentsCollectionUri);
						extendedResource.setCommentsCollectionETag(token[0].getETag());
					}
				} catch (MalformedURLException e) {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(),e);
				} catch (AuthenticationException e) {
					boolean reloading = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
					if (reloading) {
						throw new ExtendedResourceRetryException(NLS.bind(Messages.ExtendedResourceChangeProcessor_5, new Object[] {repository.getUserId()}), e);
					} else {
						RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), Messages.ExtendedResourceChangeProcessor_6, e, IStatus.INFO);
					}
				} catch(IOException e) {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
				} catch (SAXException e) {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(),e);
				} catch (ParserConfigurationException e) {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(),e);
				} catch (URISyntaxException e) {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(),e);
				}
			}
		}
		
		return bModified;
	}
	
	/**
	 * Creates the extended resource when it has no URL yet, otherwise updates it.
	 */
	protected void commitExtendedResource(ExtendedResource extendedResource) throws ExtendedResourceRetryException {
		// The record is serialised once and the same UTF-8 stream is sent by whichever branch
		// runs.
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(extendedResource.getURL());
		URL extendedResourceCollectionURL = repository.getExtendedResourcesCollectionUrl();
		if (extendedResource != null) {
			if (Debug.TRACE_RESOURCES) {
				Tracing.message("Committing Extended resource for "
						+ extendedResource.getReferenceResourceURI()
								.toString());
			}
			InputStream inputStream = null;
			String extendedResourceContent = null;
			URL extendedResourceURL = extendedResource
					.getExtendedResourceURL();
		
			try {
				// Create the extended resource if needed performing a POST
				extendedResourceContent = extendedResource.getSerializableString();
				inputStream = new ByteArrayInputStream(
						extendedResourceContent.getBytes("UTF-8")); //$NON-NLS-1$
				if (extendedResourceURL == null) {
					// The slug is derived from the referenced resource's URL and passed to the
					// POST as the requested name of the new record.
					String slug = ExtendedResourceUtil.getInstance().getExtendedResourceSlug(extendedResource.getURL());
					try {
						extendedResourceURL = RepositoryClient.INSTANCE
								.postToCollection(
										extendedResourceCollectionURL,
										extendedResourceMimeType, inputStream,
										extendedResource.getProjectName(),
										slug, null); //$NON-NLS-1$
						if (Debug.TRACE_RESOURCES) {
							Tracing
									.message("Created Extended resource for "
											+ extendedResource
													.getReferenceResourceURI()
													.toString()
											+ "("
											+ extendedResourceURL
													.toString() + ")");
						}
					} catch (ResourceCreationException exception) {
						// A 409 Conflict response is logged with the slug and resource URI and
						// turned into a retry; other creation failures are caught here without
						// further action.
						if (exception.getHttpResponseCode() == 409) {
							String msg = 
								MessageFormat.format(
										com.ibm.rdm.repository.client.Messages.ExtendedResourceArtifactHelper_0,
										slug,
										extendedResource.getReferenceResourceURI().toString()
										);
							RDMPlatform.log(RDMRepositoryClientPlugin
									.getPluginId(), msg, null, IStatus.INFO);
							throw new ExtendedResourceRetryException(msg,exception);
						}
					}
				} else {

					// Update the existing extended resource performing a PUT
					RepositoryClient.INSTANCE
							.update(extendedResourceURL,
									extendedResourceMimeType, inputStream,
									null, true);
					if (Debug.TRACE_RESOURCES) {
						Tracing
								.message("Updated Extended resource "
										+ extendedResourceURL.toString());
					}
				}
			} catch (ConcurrentResourceModificationException e) {
				// A concurrent modification during the PUT is only logged; it does not trigger a
				// retry.
				RDMPlatform
						.log(ChangeHandlerPlugin.getPluginId(), e);

			} catch (AuthenticationException e) {
				boolean reloading = ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
				if (reloading) {
					throw new ExtendedResourceRetryException(NLS.bind(Messages.ExtendedResourceChangeProcessor_5, new Object[] {repository.getUserId()}), e);
				} else {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), Messages.ExtendedResourceChangeProcessor_6, e, IStatus.INFO);
				}
			} catch (IOException e) {
				RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
			} finally {
				// The stream is closed on every path, including after a retry exception is thrown.
				try {
					if (inputStream != null) {
						inputStream.close();
						inputStream = null;
					}
				} catch (IOException e1) {
					RDMPlatform
							.log(
									ChangeHandlerPlugin.getPluginId(), e1);
				}
			}
		}
	
	}
	/**
	 * Determine if this change event is for a RESOURCE
	 */
	public boolean isResourceChange(ChangeEventEntry entry) {
		// A resource change is any event under the resources path whose MIME type is not Atom; the
		// operation is not checked.
		if (entry.getResourceURI().toString().startsWith(
				"/jazz/resources/rdm/resources")
				&& !entry.getResourceMimeType().startsWith(
						atomEntryContentType)) {
			return true;
		}
		return false;
	}
	public boolean isCommentChange(ChangeEventEntry entry) {
		// Accepts only POSTs under the comments path whose owning collection is a specific
		// comments collection rather than the top-level comments collection itself.
		if (entry.getResourceURI().toString().startsWith(
				 "/jazz/resources/rdm/comments") &&
				 ChangeEventEntry.JRSChangeEventOperation.POST == entry.getOperation() &&
				 entry.getOwningCollection() != null
				 && !entry.getOwningCollection().toString().equals(
						 "/jazz/resources/rdm/comments")		
		) {
			return true;
		}
		return false;
	}
	
	protected boolean isPublicBookmarkChange(ChangeEventEntry entry) {
		// Accepts a POST into a bookmark list other than the root public list collection, or any
		// PUT_C or PUT_U, when the URI is under the public bookmark lists path and the MIME type
		// is a parameterised Atom type.
		if( ( (entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.POST
				  && entry.getOwningCollection() != null && !entry
				.getOwningCollection().toString().equals(
						"/jazz/resources/rdm/publicBookmarkLists"))
				|| entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.PUT_C ||
				   entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.PUT_U)
				&& entry.getResourceMimeType().startsWith(
				atomEntryContentType)
				&& !atomEntryContentType.equals(entry.getResourceMimeType())
				&& entry.getResourceURI().toString().startsWith(
						"/jazz/resources/rdm/publicBookmarkLists")
				) {
			return true;
		}
		return false;
	}
	
	protected boolean isPrivateBookmarkChange(ChangeEventEntry entry) {
		// Same test as for public bookmarks but on the private bookmark lists path;
		// handleChangeEvents uses it to choose which bookmarks to fetch.
		if( ( (entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.POST
				  && entry.getOwningCollection() != null && !entry
				.getOwningCollection().toString().equals(
						"/jazz/resources/rdm/privateBookmarkLists"))
				|| entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.PUT_C ||
				   entry.getOperation() == ChangeEventEntry.JRSChangeEventOperation.PUT_U)
				   && entry.getResourceMimeType().startsWith(atomEntryContentType)
				&& !atomEntryContentType.equals(entry.getResourceMimeType())
				&& entry.getResourceURI().toString().startsWith(
						"/jazz/resources/rdm/privateBookmarkLists")
				) {
			return true;
		}
		return false;
	}
	
	protected boolean isWrapperChange(ChangeEventEntry entry) {
		// Wrapper changes need a non-Atom MIME type, a URI under the wrapper resources path, and a
		// POST, PUT_U or PUT_C operation; any other operation is not counted.
		if (!entry.getResourceMimeType().startsWith(
				atomEntryContentType)
				&& entry.getResourceURI().toString().startsWith(
						"/jazz/resources/rdm/wrapperResources")
				&& (ChangeEventEntry.JRSChangeEventOperation.POST == entry.getOperation() ||
				    ChangeEventEntry.JRSChangeEventOperation.PUT_U == entry.getOperation() ||
				    ChangeEventEntry.JRSChangeEventOperation.PUT_C == entry.getOperation())
				) {
			return true;
		}
		return false;
	}

}
