// Stand-in for the repository client's RecentActivityUtil (outside JRS client library): reads back a project's
// recent-comments and recent-artifacts feeds (entries updated after a date, in feed order).
package com.ibm.rdm.repository.client.query;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.rdm.repository.client.Project;
import com.ibm.rdm.repository.client.ProjectServiceDocument;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.impl.RecentArtifactInfo;
import com.ibm.rdm.repository.client.impl.RecentCommentInfo;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;

public class RecentActivityUtil {
	private static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ";

	public static String formattedDate(Date date) { return DateFormatUtil.format(DATE, date, Locale.US); }

	public static Date parseDate(String text) { return DateFormatUtil.parse(DATE, text, Locale.US); }

	public static List<RecentCommentInfo> getRecentCommentInfos(Project project, Date since) {
		List<RecentCommentInfo> out = new ArrayList<RecentCommentInfo>();
		for (Entry e : readFeed(project, "Recent Comments")) {
			RecentCommentInfo info = new RecentCommentInfo(e);
			if (info.getUpdatedDate() != null && info.getUpdatedDate().after(since)) out.add(info);
		}
		return out;
	}

	public static List<RecentArtifactInfo> getRecentArtifactInfos(Project project, Date since, int max) {
		List<RecentArtifactInfo> out = new ArrayList<RecentArtifactInfo>();
		for (Entry e : readFeed(project, "Recent Resources")) {
			RecentArtifactInfo info = new RecentArtifactInfo(e);
			if (out.size() < max && (info.getUpdatedDate() == null || info.getUpdatedDate().after(since))) out.add(info);
		}
		return out;
	}

	/** The feed's entries as entries: URL, project, edit type, date and the other fields it holds. */
	static List<Entry> readFeed(Project project, String service) {
		List<Entry> out = new ArrayList<Entry>();
		ProjectServiceDocument doc = project == null ? null : project.getServiceDocument();
		URL feedUrl = doc == null ? null : doc.getServiceURLFor(service);
		if (feedUrl == null) return out;
		try {
			Node feed = JRSResultsParser.read(RepositoryClient.INSTANCE.read(feedUrl, new Token[1], true));
			NodeList entries = ((Element) feed).getElementsByTagName("entry");
			for (int i = 0; i < entries.getLength(); i++) {
				Entry e = new Entry();
				NodeList fields = entries.item(i).getChildNodes();
				for (int j = 0; j < fields.getLength(); j++) {
					Node f = fields.item(j);
					if (!(f instanceof Element)) continue;
					String v = f.getTextContent();
					switch (f.getNodeName()) {
					case "id": e.setUrl(new URL(feedUrl, v)); break;
					case "url": e.setUrl(new URL(v)); break;
					case "project": e.setProperty(ResourceProperties.PROJECT, v); break;
					case "title": e.setProperty(ResourceProperties.TITLE, v); break;
					case "author": e.setProperty(ResourceProperties.AUTHOR, v); break;
					case "editType": e.setProperty(RecentArtifactInfo.EDIT, v); break;
					case "updated": e.setProperty(ResourceProperties.MODIFIED, parseDate(v)); break;
					case "resource": e.setProperty(CommentsQuery.RESOURCE_URI, v); break;
					case "text": e.setProperty(CommentsQuery.TEXT, v); break;
					default:
					}
				}
				out.add(e);
			}
		} catch (FileNotFoundException e) {
			// no feed yet
		} catch (Exception e) {
			com.ibm.rdm.core.RDMPlatform.log("com.ibm.rdm.repository.client", e);
		}
		return out;
	}
}
