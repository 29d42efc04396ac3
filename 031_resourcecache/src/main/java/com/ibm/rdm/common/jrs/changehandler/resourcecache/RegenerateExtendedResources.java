package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import com.ibm.rdm.common.jrs.changehandler.resourcecache.internal.Debug;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventException;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventParser;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventUtil;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.core.Tracing;
import com.ibm.rdm.repository.client.ConcurrentResourceModificationException;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.query.AtomParameter;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.NavigationParameter;
import com.ibm.rdm.repository.client.query.NavigationQuery;
import com.ibm.rdm.repository.client.query.QueryNode;
import com.ibm.rdm.repository.client.query.QueryParameter;
import com.ibm.rdm.repository.client.query.ResourceQuery;
import com.ibm.rdm.repository.client.query.ResultSet;
import com.ibm.rdm.repository.client.query.XQuery;
import com.ibm.rdm.repository.client.query.XStringParameter;
import com.ibm.rdm.repository.client.utils.ExtendedResourceArtifactHelper;
import com.ibm.rdm.repository.client.utils.MimeTypeRegistry;
import com.ibm.rdm.repository.client.utils.ProjectUtil;
import com.ibm.rdm.repository.client.utils.ResourceUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.httpclient.auth.AuthenticationException;

/**
 * This class has a simple regenerate method that regenerates extended
 * resources by pushing events onto a change event queue.
 * 
 */
public class RegenerateExtendedResources {
	/**
	 * the single instance of this class
	 */
	private static RegenerateExtendedResources instance = null;
	
	/**
	 * @return the single instance of this class
	 */
	public static RegenerateExtendedResources getInstance() {
		// Created on first call and reused afterwards, so state kept on the instance is shared by
		// every caller.
		if (instance == null) {
			instance = new RegenerateExtendedResources();
		}
		
		return instance;
	}
	
	/**
	 * constructor
	 */
	protected RegenerateExtendedResources() {
		super();
	}
	
	/**
	 * regenerates extended resources for all resources and returns the time
	 * when the query was made.
	 * @param repository The repository to get resources from.
	 * @return the time when the query was made.
	 */
	@SuppressWarnings("unchecked")
	public Date regenerate(Repository repository) {
		
		// Stays null if a caught exception occurs before the change-event date is read, so callers
		// must accept a null return.
		Date startDate = null;
		
		try {
			
			//make sure we have credentials before issuing event
			ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
			
			//have to recreate static collections for this
			refreshCacheCollections(repository);
			
			//instantiate a change handler to use
			ExtendedResourceChangeHandler handler = new ExtendedResourceChangeHandler(repository);

			//query all artifacts
			XQuery query = new XQuery();
			query.setRepository(repository);
			QueryParameter<String> mimeTypeParam = ResourceQuery.newMimeTypesParameter();
			
			//exclude attribute group styles
			mimeTypeParam.isNot(new String[] {MimeTypeRegistry.ATTRIBUTEGROUPSTYLE.getMimeType()}); 
			QueryParameter<String> wrapperParam = ResourceQuery.newMimeTypesParameter();
			
			wrapperParam.isNot(new String[] {MimeTypeRegistry.WRAPPER.getMimeType()});
			
			//use secondary resource parameter to exclude non real resources
			XStringParameter notSecondaryResource = XStringParameter.newNotSecondaryResourceParameter();
			
			//use shared collection parameter to get all resources
			XStringParameter resourceCollections = XStringParameter.newResourceCollectionParameter("/jazz/resources/rdm/resources");
			
			//make a query that will expire last change event url in 200 years, we have to query
			//for events later than now
			Calendar tmpDate = Calendar.getInstance();
			// Only the retrieval date of this lookup is kept. The events it returns are never
			// used.
			tmpDate.add(Calendar.YEAR, 200);
			
			//get results so we can set last event time
			ChangeEventParser.Results events = ChangeEventUtil.getInstance().getChangeEventsSinceDate(repository, tmpDate.getTime());
			
			//get date retrieved, to be returned at end
			startDate = events.getDateRetrieved();
			
			//combine all conditions
			QueryNode andNode = new QueryNode(QueryNode.Operation.and, new QueryNode[] {mimeTypeParam, wrapperParam,notSecondaryResource,resourceCollections});
			// A resource is included only if all four conditions hold: it is not an attribute
			// group style, not a wrapper, not a secondary resource, and it lies in the shared
			// resources collection.
			query.setRootNode(andNode);
			
			//run query
			ResultSet results = query.run(null);
			
			//for each entry, add a message to the queue saying its added
			ChangeEventParser.Results changeEvents = new ChangeEventParser.Results();
			
			for (Entry entry : results.getEntries()) {
				
				URL resourceURL = entry.getUrl();
				
				//create extended resource object
				ExtendedResourceArtifactHelper.getInstance().createExtendedResourceForResource(resourceURL);

				//process change events, add to queue instead
				ChangeEventEntry event = new ChangeEventEntry();
				// The same relative URI serves as resource, pre-change revision and post-change
				// revision. Each event therefore describes a regeneration of the current state,
				// not a real revision change.
				URI resourceURI = new URI(ResourceUtil.getInstance().getRelativeURI(resourceURL));
				
				event.setResourceURI(resourceURI);
				event.setOperation(ChangeEventEntry.JRSChangeEventOperation.PUT_U);
				event.setChangeEventURL(resourceURL);
				event.setPostChangeRevision(resourceURI);				
				event.setPostChangeMimeType(entry.getMimeType());
				event.setPreChangeRevision(resourceURI);
				event.setPreChangeMimeType(entry.getMimeType());
				event.setResourceMimeType(entry.getMimeType());
				event.setOwningCollection(new URI("/jazz/resources/rdm/resources"));
				// This is the time the event was built, not the time the resource was last
				// modified.
				event.setDateModified(Calendar.getInstance().getTime());
								
				changeEvents.getEntries().add(event);
				
				if (Debug.TRACE_RESOURCES) {
					Tracing.message("Regenerating extended resource for " + resourceURL.toString());
				}		
				
				//have to query for private bookmarks for this resource too
				NavigationQuery bookmarkQuery = new NavigationQuery(repository);
				
				//build query
				QueryNode private_andNode = new QueryNode(QueryNode.Operation.and, new QueryNode[0]);
							
				bookmarkQuery.setRootNode(private_andNode);
				private_andNode.addNodes(new QueryNode[]{NavigationParameter.newNavigationAboutParentParameter(resourceURI.toString())});
				private_andNode.addNodes(new QueryNode[]{NavigationParameter.newNavigationPrivateScopeParameter()});
				private_andNode.addNodes(new QueryNode[]{AtomParameter.newAtomTermParameter("bookmark")});
				bookmarkQuery.setShouldFilter(false);
				
				//run query
				ResultSet privateResults = bookmarkQuery.run(null);
				
				//for each, fire change event
				for (Entry priv_entry : privateResults.getEntries()) {
					URL priv_url = priv_entry.getUrl();

					//process change events, add to queue instead
					event = new ChangeEventEntry();
					// Overwriting resourceURI here is harmless, because line 138 sets it again for
					// the next resource.
					resourceURI = new URI(ResourceUtil.getInstance().getRelativeURI(priv_url));
					
					event.setResourceURI(resourceURI);
					event.setOperation(ChangeEventEntry.JRSChangeEventOperation.PUT_U);
					event.setChangeEventURL(priv_url);
					event.setPostChangeRevision(resourceURI);				
					event.setPostChangeMimeType(priv_entry.getMimeType());
					event.setPreChangeRevision(resourceURI);
					event.setPreChangeMimeType(priv_entry.getMimeType());
					event.setResourceMimeType(priv_entry.getMimeType());
					event.setOwningCollection(new URI("/jazz/resources/rdm/privateBookmarkLists/1"));
					event.setDateModified(Calendar.getInstance().getTime());
									
					changeEvents.getEntries().add(event);
					
					if (Debug.TRACE_RESOURCES) {
						// This logs the parent resource URL, not the bookmark's own URL.
						Tracing.message("Regenerating private bookmark for " + resourceURL.toString());
					}		
				}
			}
		
			//process the collected change events
			handler.handleChangeEvents(changeEvents);
			
			//cleanup last event url
			handler.updateLastQueryDate(startDate, false);
							
		} catch (MalformedURLException e) {
			// Every failure is only logged; the method still returns normally.
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
		} catch (AuthenticationException e) {
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
			// Credentials are re-added for the next run only. This run is not retried.
			ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
		} catch (IOException e) {
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
		} catch (URISyntaxException e) {
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
		} catch (ChangeEventException e) {
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
		} catch (ExtendedResourceChangeProcessor.ExtendedResourceRetryException e) {
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
		}
		
		return startDate;
	}

	/**
	 * This method recreates the static collections that are used as the 
	 * extended resource cache repository.
	 */
	public void refreshCacheCollections(Repository repository) throws ConcurrentResourceModificationException, IOException {
		// Deleting the collection throws away every cached extended resource, so regenerate calls
		// this before it rebuilds any of them.
		URL extendedResourceCollection = repository.getExtendedResourcesCollectionUrl();
		
		//get token for To delete to avoid eTag error
		if (ResourceUtil.getInstance().exists(extendedResourceCollection)) {
			Token oldToke = RepositoryClient.INSTANCE.head(extendedResourceCollection);
			RepositoryClient.INSTANCE.delete(extendedResourceCollection,oldToke);
		}
	
		//get create collection again
		ProjectUtil.getInstance().creatStaticCollections(repository.getUrl());
	}
}
