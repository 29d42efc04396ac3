// Stand-in for the repository client's RecentCommentInfo (outside JRS client library): one entry of a project's
// recent-comments feed, made from a comment's entry and written as a feed entry.
package com.ibm.rdm.repository.client.impl;

import java.net.URL;
import java.util.Date;
import java.util.Locale;

import com.ibm.rdm.repository.client.query.CommentsQuery;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.ResourceProperties;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;

public class RecentCommentInfo {
	public enum EDIT_TYPE { NEW, EDITED }

	private EDIT_TYPE editType = EDIT_TYPE.NEW;
	private final String project, resourceURI, commentResourceURI, author;
	private final Date updated;
	private final URL url;
	private String text;

	public RecentCommentInfo(Entry comment) {
		url = comment.getUrl();
		resourceURI = url == null ? null : url.getPath();
		project = comment.getProjectName();
		commentResourceURI = (String) comment.getProperty(CommentsQuery.RESOURCE_URI);
		text = (String) comment.getProperty(CommentsQuery.TEXT);
		author = (String) comment.getProperty(ResourceProperties.AUTHOR);
		updated = (Date) comment.getProperty(ResourceProperties.MODIFIED);
		Object type = comment.getProperty(RecentArtifactInfo.EDIT);
		if (type != null) editType = EDIT_TYPE.valueOf((String) type);
	}

	public EDIT_TYPE getEditType() { return editType; }
	public void setEditType(EDIT_TYPE editType) { this.editType = editType; }
	public String getProject() { return project; }
	/** The comment's URI (relative to the server). */
	public String getResourceURI() { return resourceURI; }
	/** The URI of the resource the comment is about. */
	public String getCommentResourceURI() { return commentResourceURI; }
	public Date getUpdatedDate() { return updated; }
	public URL getUrl() { return url; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }

	public String getSerializableString() {
		return "<entry>\r\n" + RecentArtifactInfo.el("id", resourceURI) + RecentArtifactInfo.el("url", url == null ? null : url.toString())
			+ RecentArtifactInfo.el("resource", commentResourceURI) + RecentArtifactInfo.el("project", project)
			+ RecentArtifactInfo.el("editType", editType.name()) + RecentArtifactInfo.el("author", author)
			+ RecentArtifactInfo.el("updated", updated == null ? null : DateFormatUtil.format(RecentArtifactInfo.DATE, updated, Locale.US))
			+ RecentArtifactInfo.el("text", text) + "</entry>\r\n";
	}
}
