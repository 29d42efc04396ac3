package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import com.ibm.rdm.common.jrs.changehandler.resourcecache.internal.Debug;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventUtil;
import com.ibm.rdm.common.jrs.changenotifier.JRSCronTrigger;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.core.Tracing;
import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.query.BookmarkCountQuery;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.NavigationProperties;
import com.ibm.rdm.repository.client.query.QueryProperty;
import com.ibm.rdm.repository.client.query.ResultSet;
import com.ibm.rdm.repository.client.utils.MimeTypeRegistry;
import com.ibm.rdm.repository.client.utils.ProjectUtil;
import com.ibm.rdm.repository.client.utils.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This class keeps track of tag counts in each project and writes them
 * to each project's public tag tree.
 */
public class TagCacheListener implements Job {

	public static final String atomEntryContentType = "application/atom+xml";
	
	/**
	 * %23 is the URL-encoded form of '#'.
	 */
	public static final String SYSTEM_PROPERTIES_NAMESPACE = "http://jazz.net/xmlns/properties/v0.6%23";
	public static final String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns%23";
	public static final String DC_NAMESPACE = "http://purl.org/dc/terms/";

	protected static final String tagTreeMimeType = MimeTypeRegistry.TAG_TREE.getMimeType();
	
	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// The trigger must be a JRSCronTrigger, or the cast throws ClassCastException.
		Repository repository = ((JRSCronTrigger)context.getTrigger()).getRepository();
		
		//add the credentials to all servers in this repository before we get unauthorized all over
		ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
		
		//tag counts on a per project basis
		//Map: <project_name, map<tag_name, tag_count>>
		Map<String, Map<String,String>> tagLookUpByProjectMap = new HashMap<String,Map<String,String>>();
		
		//the first step is to create a tag cloud based on all tags and there count.
		//in larger instances that time to do the query will take awhile
		BookmarkCountQuery q = new BookmarkCountQuery(repository);
	    q.setSortBy(new QueryProperty[0]);
	    
	    //run on all projects (null)
	   	ResultSet rs = q.run(null);
	   	Entry entry;
	   	
	   	//Loop through result entries
	   	for(Iterator<Entry> iter = rs.getEntries().iterator() ; iter.hasNext() ; ){
	    	entry = iter.next(); // tag entry
	        URL url = entry.getUrl(); //url of tag entry
	        String  projectName = entry.getProjectName();
	        Map<String,String> tagMap = tagLookUpByProjectMap.get(projectName);	        
	        //get map of tags associated with each project name
	        if(tagMap == null){//Init for first time through loop
	        	tagMap = new HashMap<String,String>();
	        	tagLookUpByProjectMap.put(projectName,tagMap);//quick update of  Map: <project_name, map<tag_name, tag_count>>  
	        }
	        //get relative uri from URL object
	        //put item in tagMap
	        tagMap.put(ResourceUtil.getInstance().getRelativeURI(url),(String) entry.getProperty(NavigationProperties.COUNT));  
	   }
	   
	   //now that we have tag_lookup
	   //loop through each projects map and do the following
	   for(Iterator<String> iter=  tagLookUpByProjectMap.keySet().iterator(); iter.hasNext(); ){
		   // Only projects that have at least one tag entry are written. A project whose tags all
		   // disappeared keeps its previous tag tree.
		   String name = iter.next();
		   Map<String, String> tagLookUpMap = tagLookUpByProjectMap.get(name);	    	   
		   //Create project tag cloud XML file using tagLookUpMap as the template.
		   
		   //write to the project's public tag tree
		   Project project = repository.getProject(name);
	       URL url = ProjectUtil.getInstance().getPublicTagTreeURL(project);
		   InputStream is = getCountMapStream(tagLookUpMap);
		   Token[] token = new Token[1];
		   saveFolderTree(repository,is,url,name,token);
	   }
	}
	
	/**
	 * Create project tag cloud XML file.
	 * @param tagMap
	 */
	protected InputStream getCountMapStream(Map<String,String> tagMap){
	    StringBuffer buf =  new StringBuffer();
	    buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<generalTagTree xmlns=\"http://com.ibm.rdm/navigation/extension\">\r\n");
	    //now add data from tag Map
	    for(Iterator<String> iter = tagMap.keySet().iterator(); iter.hasNext();){
	      String uri = iter.next();
	      buf.append("<extendedTag xmlns=\"http://com.ibm.rdm/navigation/extension\">\r\n");
	      buf.append("<reference>" + uri + "</reference>\r\n");
	      
	      String value = tagMap.get(uri);
	      // A missing count still produces an extendedTag that holds only its reference.
	      if(value != null)
		      buf.append("<count>" + value + "</count>\r\n");
	      buf.append("</extendedTag>\r\n");
	    }
	    //add closing tag
	    buf.append("</generalTagTree>");
	    
	    return new ByteArrayInputStream(buf.toString().getBytes(Charset.forName("UTF-8")));
	}
	
	/**
	 * This method saves the folder tree which controls hierarchy for the user to the repository
	 * @param xmlStream The stream of the folder tree to write
	 * @param treeURL The url to use to save to
	 * @param projectName The project to use
	 * @param createFolderToken A token for create
	 */
	protected void saveFolderTree(Repository repository, InputStream xmlStream,
			URL treeURL, String projectName, Token[] createFolderToken) {
		
		//make sure there is something to save to
		try {
			// With a null URL nothing is written, but the stream is still closed in the finally
			// block.
			if (treeURL != null) {
				RepositoryClient.INSTANCE.update(treeURL, tagTreeMimeType, xmlStream, null, true);
				
				if (Debug.TRACE_TAGS) {
					Tracing.message("In: Public Tag Handler - Update folder tree for " + projectName + " (" + treeURL.toString() + ")");
				}
			}
		} catch (IOException e) {
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(),e);
		} finally {
			// The stream is always closed here, so callers must not reuse it after this call.
			if (xmlStream != null) {
				try {
					xmlStream.close();
				} catch (IOException e) {
					RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), e);
				}
			}
		}
	}
}
