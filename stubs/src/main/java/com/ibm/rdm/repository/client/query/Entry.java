// Stand-in for the repository client's query API (outside JRS client library): one result entry: a resource's URL, MIME type, ETag and properties.
package com.ibm.rdm.repository.client.query;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.rdm.repository.client.impl.LocalRepositoryStore.Res;

public class Entry {
	private URL url;
	private String mimeType;
	private String eTag;
	private final Map<QueryProperty, Object> properties = new HashMap<QueryProperty, Object>();

	public Entry() {}

	/** The entry of a stored resource, its properties typed as the callers read them. */
	public static Entry of(URL server, Res r) {
		Entry e = new Entry();
		try {
			e.url = new URL(server, r.path);
		} catch (java.net.MalformedURLException ex) {
			throw new IllegalArgumentException(ex);
		}
		e.mimeType = r.get("mime");
		e.eTag = r.get("etag");
		for (String key : r.meta.stringPropertyNames()) {
			String v = r.get(key);
			if (key.equals("archived")) continue;
			else if (key.equals("wrapped") || key.equals("about") || key.equals("parent")) e.setProperty(new QueryProperty(key), URI.create(v));
			else if (key.equals("tags")) {
				List<URI> tags = new ArrayList<URI>();
				for (String t : v.split(",")) if (!t.isEmpty()) tags.add(URI.create(t));
				e.setProperty(NavigationProperties.TAG, tags);
			} else if (key.equals("modified")) e.setProperty(ResourceProperties.MODIFIED, new Date(Long.parseLong(v)));
			else if (key.startsWith("attr.") || key.startsWith("attrtype.")) {
				int dot = key.indexOf('.', key.indexOf('.') + 1);
				QueryProperty p = new QueryProperty(key.substring(0, dot));
				@SuppressWarnings("unchecked")
				Map<String, String> m = (Map<String, String>) e.getProperty(p);
				if (m == null) e.setProperty(p, m = new HashMap<String, String>());
				m.put(key.substring(dot + 1), v);
			} else e.setProperty(new QueryProperty(key), v);
		}
		e.setProperty(ResourceProperties.ARCHIVED, Boolean.valueOf(r.archived()));
		return e;
	}

	public URL getUrl() { return url; }
	public void setUrl(URL url) { this.url = url; }
	public String getMimeType() { return mimeType; }
	public String getETag() { return eTag; }
	public Object getProperty(QueryProperty property) { return properties.get(property); }
	public void setProperty(QueryProperty property, Object value) { properties.put(property, value); }
	public Map<QueryProperty, Object> getProperties() { return properties; }
	public String getTitle() { return (String) properties.get(ResourceProperties.TITLE); }
	public String getShortName() { return getTitle(); }
	public String getProjectName() { return (String) properties.get(ResourceProperties.PROJECT); }
}
