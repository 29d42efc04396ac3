package com.ibm.rdm.common.jrs.changehandler.reqpro;

import com.ibm.rdm.common.jrs.changehandler.reqpro.internal.Debug;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventParser;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.integration.common.ReqProConnection;
import com.ibm.rdm.integration.common.ResourceUtils;
import com.ibm.rdm.integration.common.resource.ManagedRequirementWrapper;
import com.ibm.rdm.integration.common.resource.RequirementProxy;
import com.ibm.rdm.integration.common.structure.AttributeGroupHandler;
import com.ibm.rdm.integration.common.structure.AttributeValue;
import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.impl.ResourceImpl;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.RevisionsQuery;
import com.ibm.rdm.repository.client.utils.MimeTypeRegistry;
import com.ibm.rdm.repository.client.utils.RepositoryList;
import com.ibm.rdm.requirement.State;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.eclipse.emf.common.util.URI;

/**
 *  ReqProChangeNotifier - The Push thread which pushes change events onto the 
 *      ReqPro server.
 */
public class ReqProChangeNotifier implements Runnable {

	private final BlockingQueue<ChangeEventParser.Results> queue;

    
	/**
	 * Sets the static interval that ManagedRequirementListener subtracts from each fire time to
	 * size its look-back window.
	 */
	public ReqProChangeNotifier(BlockingQueue<ChangeEventParser.Results> q, int push_interval) {
	    queue = q;
	    ReqProEventsPlugin.setPushToReqProInterval(push_interval);
	}

	/**
	 * Runs forever pulling queue events as they arrive from the event
	 * handler.
	 * 
	 */
	public void run() {

		// Never exits: an interrupt is logged and the loop goes straight back to waiting on the
		// queue.
		while (true) {
			try {
                if (Debug.TRACE_PUSHTOREQPRO) RDMPlatform.log(ReqProEventsPlugin.getPluginId(), Messages.start_push_to_reqpro, null, 1);

				// if the queue is empty, this will block
				handleChangeEvents(queue.take());
                
				if (Debug.TRACE_PUSHTOREQPRO) RDMPlatform.log(ReqProEventsPlugin.getPluginId(), Messages.end_push_to_reqpro, null, 1);

			} catch (InterruptedException e1) {
			    RDMPlatform.log(ReqProEventsPlugin.getPluginId(), e1);
			}
		}
	}

    /**
     * Each entry is handled on its own; an exception from one is logged and the remaining entries
     * are still processed.
     */
    private void handleChangeEvents(ChangeEventParser.Results results) {
        for (ChangeEventEntry entry : results.getEntries()) {
            if (!shouldFilter(entry)) {
                try {
                    handleRequirementChanged(entry);
                } catch (Exception ignored) {
                    RDMPlatform.log(ReqProEventsPlugin.getDefault().getBundle().getSymbolicName(), ignored);           
                }
            }
        }
    }
		
	private void handleRequirementChanged(ChangeEventEntry entry) throws Exception {  
	    
        URI uri = getEntryURI(entry);
        
        RequirementProxy reqProxy = null;
        
        try {

            Project project;
    
            //  need to test for DELETE op because the resource/project is going to be removed
            if (ChangeEventEntry.JRSChangeEventOperation.DELETE.equals(entry.getOperation())) {
                
                //  reset the resource to it's immediate predecessor, so we know that the
                //  getProject() which returns the project for this resource will get the
                //  correct predecessor project, not the soon-to-be-removed one.
                reqProxy = getDeletePredecessor(uri);

                //  no managed predecessor, nothing to push
                if (reqProxy == null) return;

                //  if original import, no push so return
                if ( isOriginalImport(uri) ) return;
                
                // Uses the predecessor's URI because the deleted resource is no longer in the
                // repository.
                project = getProjectForDeletedResource (reqProxy.getURI());

            } else {
                reqProxy = new RequirementProxy(uri, true);
                project = reqProxy.getProject();
            }
    
            //  1st and 2nd catch - is this a managed requirement?
            if (!reqProxy.getIsManaged()) return;
            
            //  3rd catch - if we get a PUT_U, test if it's for a new association.
            if ((ChangeEventEntry.JRSChangeEventOperation.PUT_U.equals(entry.getOperation())) &&
                    isNewAssociation(reqProxy)) return;
        
            // get project configuration
            ReqProConnection reqProConn = ReqProConnection.getReqProConnection(project.getRepository(), project.getName());
            
            // if we're pushing this managed req to ReqPro
            if (reqProConn.getPushToReqPro()) {                    
                            
                URL targetURL = null;
                targetURL = getUpdateURL(reqProxy);
                        
                // if a delete event, delete requirement in reqpro
                if (ChangeEventEntry.JRSChangeEventOperation.DELETE.equals(entry.getOperation())) {
                    
                    // Delete Requirement in ReqPro.  There is no data, just a ReqPro Key.
                    ResourceUtils.Response res = null;
                                                        
                    res = ResourceUtils.delete(targetURL, reqProConn.getReqProUserName(), reqProConn.getReqProPassword());
                    // Any status other than 200 counts as failure, including other 2xx codes. The
                    // exception reaches handleChangeEvents, which logs it.
                    if (res.getCode() != 200) throw new Exception(com.ibm.rdm.integration.common.Messages.Operation_failed + res.getCode());

                    // otherwise, it's an update
                } else {
                            
                    URL reqComposerURL = reqProConn.getAddressURL(new URL( uri.toString()));
                    ManagedRequirementWrapper managedReq = new ManagedRequirementWrapper(ManagedRequirementWrapper.Action.UPDATE,
                                 new URL (uri.toString()), reqComposerURL, reqProxy.getName(), reqProxy.getAttributeGroupId());
                            
                    AttributeValue[] values = AttributeGroupHandler.getInstance().buildAttributeValues(
                                               reqProxy.getProject(), reqProxy.getAttributeGroup(), reqProxy.getAnnotations());

                    // An imported requirement is on its first push. It is marked PUBLISHED, saved
                    // and has its ETag recorded before the push. These are the same
                    // ServerUpdateUtil records that shouldFilter checks through isServerChange.
                    boolean isNewAssociation = reqProxy.getIsImported();
                    if (isNewAssociation) {
                        reqProxy.setManagedState( State.PUBLISHED );
                        reqProxy.save();
                        ServerUpdateUtil.getInstance().saveETag(reqProxy.getURI());
                    }
                    
                    try {
                        managedReq.save(reqProxy.getRichText(), values, isNewAssociation, 
                                targetURL, reqProConn.getReqProUserName(), reqProConn.getReqProPassword());
                    } catch (FileNotFoundException ignored) {
                        
                        //
                        //  if this is a new requirement, it somehow got into a state where it
                        //  is believed to be managed in requirement composer but not present
                        //  in ReqPro.  we're going to remove the managed link and continue
                        //  processing.
                        
                        //  remove managed link
                        reqProxy.removeManagedLink();
                        // Saving and recording the ETag here too keeps this save in line with the
                        // PUBLISHED save above.
                        reqProxy.save();
                        ServerUpdateUtil.getInstance().saveETag(reqProxy.getURI());                                                      
                        
                    }
                }
                
                // log change event
                if (Debug.TRACE_PUSHTOREQPRO) RDMPlatform.log(ReqProEventsPlugin.getPluginId(), 
                        MessageFormat.format(Messages.composer_change, new Object[] {uri.toString(), entry.getUserId()}), null, 1); 
            }

        } finally {
            // Runs on every exit, including the early returns and thrown exceptions, so each proxy
            // created here is finalized exactly once.
            if( reqProxy != null ){
                reqProxy.doFinalize();
            }
        }
    }
	
	private URI getEntryURI (ChangeEventEntry entry) {
	    String server = entry.getChangeEventURL().toString();
	    server = server.substring(0, server.indexOf("/jazz/"));
	    String uri = server + entry.getResourceURI().toString();
	    return URI.createURI(uri);
	}

	/**
	 * getProjectForDeletedResource - Calculates the project belonging to 
	 *     a resource.  This is called for a DELETED resource, means the 
	 *     code is working off item that is "gone" from JRS.
	 * @param uri
	 */
	private Project getProjectForDeletedResource (URI uri) throws IOException {

	    // Appends with "&", so the URI must already carry a query string.
	    URL latestURL = new URL (uri.toString() + "&properties");
	    InputStreamReader is = new InputStreamReader( RepositoryClient.INSTANCE.read(latestURL, new Token [1], true));
	    BufferedReader br = new BufferedReader(is);
	    String readLine = null;
	    try {
	        while ((readLine = br.readLine()) != null) {
	           // The match must start after position 0 of the line. If no line matches, readLine is
	           // null when the loop ends and the next statements throw.
	           if (readLine.indexOf("owning-team") > 0) break;
	        }
	    } finally {
	        br.close();
	    }
	    String toFind = "projects/rdm/teams/";
	    // Takes the text between "projects/rdm/teams/" and the next double quote as the project
	    // name. For example, `.../projects/rdm/teams/Alpha"` gives "Alpha".
	    readLine = readLine.substring(readLine.indexOf(toFind) + toFind.length());
	    readLine = readLine.substring(0, readLine.indexOf("\""));
	    
	    //  project
	    Repository repository = RepositoryList.getInstance().findRepositoryForResource( new URL (uri.toString()));
	    return repository.getProject( readLine );
	}
	
	/**
	 * getUpdateURL - returns the URL for the resource to pass into 
	 *    save method, for an update operation.  
	 *  
	 * @param reqProxy          The RequirementProxy for the resource                                       
	 */
	private URL  getUpdateURL(RequirementProxy reqProxy) throws UnsupportedEncodingException, MalformedURLException {
	    	    
	    //  the Link field looks like this.  I'm going to derive the server URL and
	    //  the project name from this.
	    //  http://reqpro-server.example:8020/reqpro/plugin/ReqTabbedProp_Page.jsp?AppName=RequisitePro&Target=open&Type=Req&ReqID=00000002&txtProject=IntTest
	    String r = reqProxy.getReqProLink();
	    String baseURL =  r.substring(0, r.indexOf("ReqTabbedProp_Page.jsp") -1);
	    // Takes everything after "&txtProject=", so txtProject must be the last parameter in the
	    // link.
	    String project = r.substring(r.indexOf("&txtProject=") + "&txtProject=".length());
	    project = URLDecoder.decode(project, "UTF-8");

	    //  bldg target url
	    StringBuffer buf = new StringBuffer();
        buf.append(ResourceUtils.buildProjectURL(baseURL, project).toString());
	    // Target is the ReqPro project URL plus "/requirement/" plus the ReqPro key.
	    buf.append("/requirement/");
	    buf.append(reqProxy.getReqProKey());
	    
	    return new URL (buf.toString());
	}
	
	/**
	 * isNewAssociation - Working with a PUT_U operation, we want to skip any events where
	 * this item is built by an association.  this method tests whether this is the
	 * case.
	 * 
	 * @param reqProxy      proxy for the resource
	 * @return              boolean 
	 */
	private boolean isNewAssociation (RequirementProxy reqProxy) {

	    RequirementProxy reqPredecessorProxy = null;
	    
	    try {
	        // True when the predecessor was not managed, meaning this revision is the one that
	        // created the managed link.
	        reqPredecessorProxy = getPredecessor(reqProxy.getURI());
	        return !reqPredecessorProxy.getIsManaged();
	    } catch (MalformedURLException ignored) {
	        // An unbuildable URL counts as not a new association, so the event is still pushed.
	        return false;
	    } finally {
	        if( reqPredecessorProxy != null ){
	            reqPredecessorProxy.doFinalize();
	        }
	    }
	}
	
	/**
	 * isOriginalImport - gets the full list of revisions in one request for a resource and walks
	 * the older revisions: returns false as soon as a non-managed revision is found, true as soon
	 * as an imported managed revision is found, and false if neither is found.
	 * 
	 * @param uri       URI for resource
	 * @return          boolean
	 */
	private boolean isOriginalImport (URI uri) throws MalformedURLException {

	    // Index 0 is skipped; the walk starts at the revision before it. Each proxy is finalized
	    // before the next one is read.
	    List <Entry> revisions = RevisionsQuery.getRevisions(new URL( uri.toString()), null);
	    
        for (int i = 1; i < revisions.size(); i++) {
  
            Entry entry = revisions.get(i);
            RequirementProxy reqProxy = null;
            
            try {
    
                reqProxy = new RequirementProxy(URI.createURI(entry.getUrl().toString()), true);
                if (!reqProxy.getIsManaged())  return false;
                if (reqProxy.getIsImported())  return true;
        
            } finally {
                if( reqProxy != null ){
                    reqProxy.doFinalize();
                }
            }        
        }    
        return false;
	}
	
    /**
     * getPredecessor - returns the predessor of a resource
     * @param uri   URI for resource
     * @return      predecessor proxy
     */
    public RequirementProxy getPredecessor(URI uri) throws MalformedURLException {

        // The caller owns the returned proxy and must call doFinalize on it.
        Entry predecessor = RevisionsQuery.getPredecessor(new ResourceImpl (new URL(uri.toString())), null);
        return new RequirementProxy(URI.createURI(predecessor.getUrl().toString()), true);
    }
	
    /**
     * getDeletePredeccessor - we already knnow that a resource has been deleted.  return it's
     *     set of revisions, find the first revision before the deleted file that is marked
     *     managed and return it.
     *     
     * @param uri       URI to test
     * @return          the managed predecessor, or null if there is none or it can't be read
     * @throws MalformedURLException
     */
    public RequirementProxy getDeletePredecessor (URI uri) throws MalformedURLException {

        // Index 0 is skipped. Any exception while reading a revision ends the search with null
        // instead of trying older revisions.
        List <Entry> revisions = RevisionsQuery.getRevisions(new URL( uri.toString()), null);
        
        for (int i = 1; i < revisions.size(); i++) {
  
            Entry entry = revisions.get(i);
            RequirementProxy reqProxy = null;
            
            try {
    
                reqProxy = new RequirementProxy(URI.createURI(entry.getUrl().toString()), true);
                if (reqProxy.getIsManaged()) {
                    RequirementProxy result = reqProxy;
                    reqProxy = null;
                    return result;
                }
        
            } catch (Exception ignored) {
                return null;

            //  uses return value from the try block
            } finally {
                if( reqProxy != null ){
                    reqProxy.doFinalize();
                }
            }        
        }    
        return null;
    }
    
	/**
	 * returns if the given change event is for a requirement.
	 * 
	 * @param entry ChangeEventEntry
	 * @return if the change entry is for a requirement
	 */
	private boolean isRequirementChange(ChangeEventEntry entry) {

        // Compares from the constant side, so a null mime type gives false.
        if (MimeTypeRegistry.REQUIREMENT.getMimeType().equals(entry.getResourceMimeType())) return true;
	    return false;
	}
	
	/**
	 * Returns boolean to determine if we should filter the given change
	 * 
	 * @param entry
	 * @return False if the change should be pushed to ReqPro
	 */
	private boolean shouldFilter(ChangeEventEntry entry) {

	    // Only PUT_U and DELETE on requirements can pass. Every other type or operation is
	    // filtered.
	    if (isRequirementChange(entry) &&
	        (ChangeEventEntry.JRSChangeEventOperation.PUT_U.equals(entry.getOperation()) ||
	            (ChangeEventEntry.JRSChangeEventOperation.DELETE.equals(entry.getOperation())))) {
	        
	        URI entryURI = getEntryURI(entry);
	        
	        // changes that are not server changes are pushed to ReqPro
	        if (!ServerUpdateUtil.getInstance().isServerChange(entryURI)){ 
	            // A change that ServerUpdateUtil does not recognise as its own is pushed. Changes
	            // this code saved itself are filtered, so they are not sent back.
	            return false;
	        }                       
        }

	    return true;
	}
}
