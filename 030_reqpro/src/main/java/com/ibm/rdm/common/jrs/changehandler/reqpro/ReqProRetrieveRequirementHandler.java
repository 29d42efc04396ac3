package com.ibm.rdm.common.jrs.changehandler.reqpro;

import com.ibm.rdm.common.jrs.changehandler.reqpro.internal.Debug;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.integration.common.ReqProConnection;
import com.ibm.rdm.integration.common.ResourceUtils;
import com.ibm.rdm.integration.common.resource.ImportedRequirementWrapper;
import com.ibm.rdm.integration.common.resource.RequirementProxy;
import com.ibm.rdm.integration.common.structure.Attribute;
import com.ibm.rdm.integration.common.structure.AttributeGroupHandler;
import com.ibm.rdm.integration.common.structure.AttributeValue;
import com.ibm.rdm.integration.common.structure.DocTypeMapping;
import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.impl.Factory;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.JRSResultsParser;
import com.ibm.rdm.repository.client.query.QueryNode;
import com.ibm.rdm.repository.client.query.QueryParameter;
import com.ibm.rdm.repository.client.query.ResourceQuery;
import com.ibm.rdm.repository.client.query.ResultSet;
import com.ibm.rdm.repository.client.query.XQuery;
import com.ibm.rdm.richtext.model.Body;
import com.ibm.rdm.richtext.model.Paragraph;
import com.ibm.rdm.richtext.model.RichtextFactory;
import com.ibm.rdm.richtext.model.TextRun;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.emf.common.util.URI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is used to get requirement changes from reqpro
 */
public class ReqProRetrieveRequirementHandler {

	/**
	 * One permit, taken with tryAcquire, so a run that starts while another is still pulling is
	 * skipped rather than queued.
	 */
	private final Semaphore inUse = new Semaphore(1, false);

	/**
	 * Caches the reqpro connections of a repository, revalidated by e-tag
	 */
	private class ReqProConnectionsCache {

		private String etag;
		private List<ReqProConnection> cachedConnections;

		/**
		 * Reuses the cached list only when a HEAD succeeded and its e-tag equals the stored one. A
		 * failed HEAD reloads the list, and the stored e-tag is kept until a HEAD returns a new
		 * one. Never returns null.
		 */
		List<ReqProConnection> getConnections(Repository repo) {
			URL reqProConnectionsCollectionUrl = repo
					.getReqProConnectionsCollectionUrl();
			if (reqProConnectionsCollectionUrl != null) {

				Token token = null;
				// Use a HEAD to check e-tag
				try {
					token = RepositoryClient.INSTANCE
							.head(reqProConnectionsCollectionUrl);
				} catch (IOException e) {
					RDMPlatform.log(ReqProEventsPlugin.getPluginId(), e);
				}

				// etag matches stored etag, use stored connections
				if (cachedConnections != null && token != null && etag != null
						&& etag.equals(token.getETag())) {
					return cachedConnections;
				}

				// no matching etag, assume connections have changed
				cachedConnections = ReqProConnection.getRepoConnections(repo);
				// save etag so we can check to see if connections change in the
				// future
				if (token != null && token.getETag() != null) {
					this.etag = token.getETag();
				}

			}

			// may get here if settings have not yet been saved
			if (cachedConnections == null) {
				// just attempt to get the connections
				cachedConnections = ReqProConnection.getRepoConnections(repo);

			}

			// may not have been any connections created at this point
			if (cachedConnections == null) {
				// No connections are configured, so the caller's loop simply does nothing.
				return Collections.emptyList();
			}
			return cachedConnections;
		}
	}

	private ReqProConnectionsCache repProConnectionsCache = new ReqProConnectionsCache();

	/**
	 * Any exception ends the whole run: the remaining connections are skipped, the error is logged
	 * and the permit is released in the finally block.
	 */
	public void run(Repository repository) {

		// if a pull from reqpro request is in progress skip this one
		if (inUse.tryAcquire()) {

			try {
				if (Debug.TRACE_PULLFROMREQPRO) {
					RDMPlatform.log(ReqProEventsPlugin.getPluginId(), Messages.start_pull_from_reqpro, null, 1);
				}
				List<ReqProConnection> connections = repProConnectionsCache
						.getConnections(repository);
				// save the sync state if the time interval has passed
				boolean save = ReqProEventsPlugin.getDefault().checkInterval();
				for (ReqProConnection connection : connections) {
					// if pulling changes from reqpro
					if (connection.getPullFromReqPro()) {

						Project project = Factory.createProject(repository,
								connection.getProjectName());

						// The current timestamp is read before any query runs and becomes the next
						// lower bound. With the >= criterion, a change at that boundary is pulled
						// twice rather than missed. With no cached or saved timestamp, or an empty
						// user name, nothing is pulled; the timestamp is only recorded.
						String reqWebServer = connection.getReqProServer();
						String reqWebProject = connection.getReqProProject();
						String username = connection.getReqProUserName();
						String password = connection.getReqProPassword();

						// get the last known timestamp of the reqpro project
						String lastTimestamp = ReqProEventsPlugin.getDefault().timestamps
								.get(project);
						// no cached timestamp available
						if (lastTimestamp == null
								&& connection.getLastReqProSync().length() > 0)
							lastTimestamp = connection.getLastReqProSync();

						// get the current timestamp of the reqpro project
						String timestamp = getProjectTimestamp(reqWebServer,
								reqWebProject, username, password);

						// if we have a last known timestamp and a user name
						if (lastTimestamp != null && username.length() > 0) {

							// get the reqpro types
							String[] reqTypes = getReqTypePrefixes(repository,
									reqWebServer, reqWebProject, username,
									password);

							// for each reqpro type
							for (String reqType : reqTypes) {

								// build the url query to get the requirements
								// whose datetime is >= the last known timestamp
								StringBuffer queryString = new StringBuffer();
								// With prefix X, the query reads ReqType.Prefix(X)
								// X.Criteria("DATETIME" >= "<lastTimestamp>").
								queryString.append("ReqType.Prefix(");
								queryString.append(reqType);
								queryString.append(") ");
								queryString.append(reqType);
								queryString
										.append(".Criteria(\"DATETIME\" >= \"");
								queryString.append(lastTimestamp);
								queryString.append("\")");

								StringBuffer buf = new StringBuffer();
								buf.append(ResourceUtils
										.buildProjectURL(reqWebServer,
												reqWebProject).toString());
								buf.append("/requirement?query=");
								// Encoding escapes the quotes, spaces and parentheses of the query
								// so it fits in one query parameter.
								buf.append(URLEncoder.encode(queryString
										.toString(), "UTF-8"));
								URL queryURL = new URL(buf.toString());

								// The attribute groups are reloaded for every request type, not
								// once per project.
								DocTypeMapping docTypeMapping = new DocTypeMapping();
								docTypeMapping.loadAttributeGroups(project);

								// update the requirements
								updateRequirements(project, docTypeMapping,
										queryURL, username, password);
								// update the last sync time if the interval has passed
								if (save) {
									// Runs once per request type with the same timestamp, so the
									// connection is saved repeatedly with an identical value.
									connection.setLastReqProSync(timestamp);
									connection.save();
								}
							}
						}
						// cache the new timestamp
						ReqProEventsPlugin.getDefault().timestamps.put(project,
								timestamp);
					}
				}
				if (Debug.TRACE_PULLFROMREQPRO) {
					RDMPlatform.log(ReqProEventsPlugin.getPluginId(), 
							Messages.end_pull_from_reqpro, null, 1);
				}
			} catch (Exception e) {
				RDMPlatform.log(ReqProEventsPlugin.getPluginId(), e);
			} finally {
				inUse.release();
			}
		}
	}

	private String[] getReqTypePrefixes(Repository repository,
			String reqWebServer, String reqWebProject, String username,
			String password) throws Exception {
		StringBuffer buf = new StringBuffer();
		buf.append(ResourceUtils.buildProjectURL(reqWebServer, reqWebProject)
				.toString());
		buf.append("/requirementtype/");

		DocTypeMapping docTypeMapping = new DocTypeMapping();
		docTypeMapping.loadReqTypes(new URL(buf.toString()), username, password);

		return docTypeMapping.getReqTypePrefixes();
	}

	private String getProjectTimestamp(String reqWebServer,
			String reqWebProject, String username, String password)
			throws MalformedURLException, Exception {
		StringBuffer buf = new StringBuffer();
		buf.append(ResourceUtils.buildProjectURL(reqWebServer, reqWebProject)
				.toString());
		buf.append("?timestamp=true");
		InputStream inputStream = ResourceUtils.get(new URL(buf.toString()),
				username, password).getInputStream();
		return inputStreamToString(inputStream);
	}

	/**
	 * Decodes with the platform default charset and joins lines with no separator. The stream is
	 * closed whether or not reading succeeds.
	 */
	private String inputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			inputStream.close();
		}

		return sb.toString();
	}

	/**
	 * Every requirement the query returns is applied. Keys that match no requirement in the
	 * project are skipped, and so are rows whose VersionLabel is "Composer".
	 */
	private void updateRequirements(Project project,
			DocTypeMapping docTypeMapping, URL url, String username,
			String password) throws Exception {
		// it is assumed every requirement in the doc have changed
		DocumentBuilder documentBuilder = JRSResultsParser.getDocumentBuilder();
		try {
			InputStream inputStream = ResourceUtils.get(url, username, password).getInputStream();
			Document xmlDoc;
			try {
				xmlDoc = documentBuilder.parse(inputStream);
			} finally {
				inputStream.close();
			}
			NodeList requirements = ResourceUtils.findNodes(
					"//Requirements/Requirement", xmlDoc);
			for (int i = 0; i < requirements.getLength(); i++) {
				Element element = (Element) requirements.item(i);

				String key = element.getAttribute("Key");
	
	
				// get requirements in project with a certain id
				Entry entry = getRequirement(project, key);
				// the requirement is part of this project and was not written by Composer
				if (entry != null && !"Composer".equals(element.getAttribute("VersionLabel"))){ //$NON-NLS-1$ //$NON-NLS-2$
					ImportedRequirementWrapper reqWrapper = new ImportedRequirementWrapper();
					reqWrapper.setName(element.getAttribute("FullName")); //$NON-NLS-1$
					reqWrapper.setTag(element.getAttribute("Tag")); //$NON-NLS-1$
					reqWrapper.setContent(element.getAttribute("FullText")); //$NON-NLS-1$
	
					NodeList fieldAttrVals = ResourceUtils.findNodes("FVs/FV",
							element);
					for (int j = 0; j < fieldAttrVals.getLength(); j++) {
						Element attrVal = (Element) fieldAttrVals.item(j);
						String label = attrVal.getAttribute("FLbl"); //$NON-NLS-1$
						String text = attrVal.getAttribute("FTxt"); //$NON-NLS-1$
						reqWrapper.addAttributeValue(new AttributeValue(
								new Attribute(label,
										Attribute.AttributeType.STRING), text));
					}
	
					// List values are added after field values, so if a label appears in both, the
					// list value wins once the values are keyed by name.
					NodeList listAttrVals = ResourceUtils.findNodes("LVs/LV",
							element);
					for (int j = 0; j < listAttrVals.getLength(); j++) {
						Element attrVal = (Element) listAttrVals.item(j);
						String label = attrVal.getAttribute("LLbl"); //$NON-NLS-1$
						String text = attrVal.getAttribute("LITxt"); //$NON-NLS-1$
						reqWrapper.addAttributeValue(new AttributeValue(
								new Attribute(label,
										Attribute.AttributeType.LIST), text));
					}
	
					updateRequirement(docTypeMapping, entry, reqWrapper);
				}
			}
		} finally {
			// Runs even when the fetch or parse throws, so the builder always goes back to
			// JRSResultsParser.
			JRSResultsParser.returnDocumentBuilder(documentBuilder);
		}
	}

	/**
	 * Name and tag are set only when they differ. The body is replaced only for imported
	 * requirements, with one paragraph holding the plain text.
	 */
	private void updateRequirement(DocTypeMapping docTypeMapping, Entry entry,
			ImportedRequirementWrapper reqWrapper) throws Exception {
		RequirementProxy reqProxy = new RequirementProxy(URI
				.createURI(entry.getUrl().toString()), true);

		// check attributes
		if (!reqWrapper.getName().equals(reqProxy.getName()))
			reqProxy.setName(reqWrapper.getName());

		// check content
		if (reqProxy.getIsImported()) {
			Body body = RichtextFactory.eINSTANCE.createBody();
			Paragraph para = RichtextFactory.eINSTANCE.createParagraph();
			TextRun textRun = RichtextFactory.eINSTANCE.createTextRun();
			textRun.setText(reqWrapper.getContent());
			para.getChildren().add(textRun);
			body.getChildren().add(para);
			reqProxy.setRichTextBody(body);
		}

		// check tag
		if (!reqWrapper.getTag().equals(reqProxy.getReqProTag()))
			reqProxy.setReqProTag(reqWrapper.getTag());

		// get the attribute changes that need to be made
		AttributeValue[] attributeValues = getAttributeValueChanges(
				reqProxy, reqWrapper.getAttributeValues());

		// set the attribute changes in the requirement proxy
		String id = reqProxy.getAttributeGroupId();

		// Only attributes whose values differ are passed here, so unchanged values are not
		// rewritten.
		AttributeGroupHandler.getInstance().setAttributeValues(
				reqProxy.getAnnotations(), reqProxy.getProject(),
				reqProxy.getAttributeGroup(), docTypeMapping.getAttributes(id),
				attributeValues);

		// save the requirement
		reqProxy.save();
		
		// always save the etag here as the requirement change came from reqpro,
		// so it is recognized as a server change
		ServerUpdateUtil.getInstance().saveETag(reqProxy.getURI());
		
		reqProxy.doFinalize();
		if (Debug.TRACE_PULLFROMREQPRO) {
			RDMPlatform.log(ReqProEventsPlugin.getPluginId(),
					MessageFormat.format(Messages.reqpro_change, new Object[] {entry.getUrl()}),
						null, 1);
		}
	}

	/**
	 * Returns the incoming values that differ from current ones, in hash order. Values with a null
	 * value, or equal to the current value, are dropped. Names unknown to the attribute group are
	 * kept. For example, incoming Priority=High and Status=Open against current Priority=High and
	 * Status=Closed returns only Status=Open.
	 */
	private AttributeValue[] getAttributeValueChanges(
			RequirementProxy reqProxy, List<AttributeValue> reqProValues)
			throws MalformedURLException, Exception {
		HashMap<String, AttributeValue> changes = new HashMap<String, AttributeValue>();

		for (AttributeValue reqProValue : reqProValues)
			changes.put(reqProValue.getAttribute().getName(), reqProValue);

		AttributeValue[] attributeValues = AttributeGroupHandler.getInstance()
				.buildAttributeValues(reqProxy.getProject(),
						reqProxy.getAttributeGroup(),
						reqProxy.getAnnotations());

		for (AttributeValue attributeValue : attributeValues) {
			String name = attributeValue.getAttribute().getName();
			String composerValue = attributeValue.getValue();

			AttributeValue change = changes.get(name);
			if (change != null) {
				String reqProValue = change.getValue();

				// if no change to the attribute is required
				if (reqProValue == null || composerValue.equals(reqProValue))
					changes.remove(name);
			}
		}

		ArrayList<AttributeValue> changeList = new ArrayList<AttributeValue>();

		for (Iterator<String> iterator = changes.keySet().iterator(); iterator
				.hasNext();)
			changeList.add(changes.get(iterator.next()));

		return changeList.toArray(new AttributeValue[] {});

	}

	/**
	 * Determine if requirement already exists
	 * 
	 * @param project
	 * @param reqProKey
	 * @return the matching entry, or null if none exists
	 */
	private Entry getRequirement(Project project, String reqProKey) {
		// Matches on project and req:reqProId. If several requirements share the key, only the
		// first result is updated.
		XQuery query = new XQuery();
		query.setRepository(project.getRepository());

		QueryParameter<Project> projectParam = ResourceQuery
				.newProjectParameter();
		projectParam.is(project);
		query.addNamespace("declare namespace req = \"http://jazz.net/xmlns/alm/rm/Requirement/v0.1#\"; \n"); //$NON-NLS-1$

		QueryParameter<String> reqproid = QueryParameter
				.customParameter("req:reqProId"); //$NON-NLS-1$
		reqproid.is(reqProKey);

		query.setRootNode(new QueryNode(QueryNode.Operation.and, projectParam,
				reqproid));

		ResultSet rs = query.run(null);

		if (rs.getEntries().size() == 0)
			return null;

		return rs.getEntries().get(0);
	}
}
