// Stand-in for the repository client's RecentArtifactInfo (outside JRS client library): one entry of a project's
// recent-artifacts feed, made from a resource's entry (or none, for a deleted resource) and written as a feed entry.
package com.ibm.rdm.repository.client.impl;

import java.util.Date;
import java.util.Locale;

import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.QueryProperty;
import com.ibm.rdm.repository.client.query.ResourceProperties;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;

public class RecentArtifactInfo {
	public enum EDIT_TYPE { NEW, EDITED, DELETED }

	static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ";
	/** The edit type property of an entry read back from a feed. */
	public static final QueryProperty EDIT = new QueryProperty("editType");

	private EDIT_TYPE editType = EDIT_TYPE.DELETED;
	private final String project, resourceURI, title, author, mimeType;
	private final Date updated;

	public RecentArtifactInfo(Entry resource) {
		if (resource == null) {
			project = resourceURI = title = author = mimeType = null;
			updated = null;
			return;
		}
		resourceURI = resource.getUrl() == null ? null : resource.getUrl().getPath();
		project = resource.getProjectName();
		title = resource.getTitle();
		author = (String) resource.getProperty(ResourceProperties.AUTHOR);
		mimeType = resource.getMimeType();
		updated = (Date) resource.getProperty(ResourceProperties.MODIFIED);
		Object type = resource.getProperty(EDIT);
		editType = type != null ? EDIT_TYPE.valueOf((String) type) : EDIT_TYPE.EDITED;
	}

	public EDIT_TYPE getEditType() { return editType; }
	public void setEditType(EDIT_TYPE editType) { this.editType = editType; }
	public String getProject() { return project; }
	public String getResourceURI() { return resourceURI; }
	public Date getUpdatedDate() { return updated; }

	public String getSerializableString() {
		return "<entry>\r\n" + el("id", resourceURI) + el("title", title) + el("project", project) + el("editType", editType.name())
			+ el("author", author) + el("mimeType", mimeType)
			+ el("updated", updated == null ? null : DateFormatUtil.format(DATE, updated, Locale.US)) + "</entry>\r\n";
	}

	static String el(String tag, String value) {
		return value == null ? "" : "<" + tag + ">" + RepositoryClient.xml(value) + "</" + tag + ">\r\n";
	}
}
