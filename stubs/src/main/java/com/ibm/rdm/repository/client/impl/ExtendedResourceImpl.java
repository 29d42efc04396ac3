// Stand-in for the repository client's ExtendedResourceImpl (outside JRS client library): an extended resource
// built from a resource's entry or read back from its stored XML, and written as XML.
package com.ibm.rdm.repository.client.impl;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.rdm.repository.client.ExtendedResource;
import com.ibm.rdm.repository.client.query.Entry;
import com.ibm.rdm.repository.client.query.ResourceProperties;

public class ExtendedResourceImpl implements ExtendedResource {

	/** One attribute group of the resource's wrapper: its key, attribute values and types. */
	public static class ExtendedResourceAttributeGroup {
		final String key;
		final Map<?, ?> attributes;
		final Map<?, ?> attributeTypes;
		public ExtendedResourceAttributeGroup(String key, Map<?, ?> attributes, Map<?, ?> attributeTypes) {
			this.key = key;
			this.attributes = attributes != null ? attributes : new LinkedHashMap<Object, Object>();
			this.attributeTypes = attributeTypes != null ? attributeTypes : new LinkedHashMap<Object, Object>();
		}
	}

	private URL url;
	private URL extendedResourceURL;
	private String projectName, mimeType, eTag, name, description;
	private URI wrapperResource, publicBookmark, parentFolder, commentsCollection;
	private String wrapperResourceETag, publicBookmarkETag, commentsCollectionETag, commentCount;
	private List<ExtendedResourceAttributeGroup> attributeGroups = new ArrayList<ExtendedResourceAttributeGroup>();
	private final List<URI> tags = new ArrayList<URI>();
	private final Map<String, URI> tagToBookmark = new LinkedHashMap<String, URI>();

	/** A new extended resource for the resource of the entry; its ETag stays unset until update. */
	public ExtendedResourceImpl(Entry resourceEntry) {
		url = resourceEntry.getUrl();
		projectName = resourceEntry.getProjectName();
		mimeType = resourceEntry.getMimeType();
		name = resourceEntry.getTitle();
		description = (String) resourceEntry.getProperty(ResourceProperties.DESCRIPTION);
	}

	/** The extended resource stored at extendedResourceURL, read from its XML. */
	public ExtendedResourceImpl(URL extendedResourceURL, Element root) throws Exception {
		this.extendedResourceURL = extendedResourceURL;
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element)) continue;
			Element e = (Element) children.item(i);
			String v = e.getTextContent();
			switch (e.getNodeName()) {
			case "resource": url = new URL(v); break;
			case "project": projectName = v; break;
			case "mimeType": mimeType = v; break;
			case "etag": eTag = v; break;
			case "name": name = v; break;
			case "description": description = v; break;
			case "wrapper": wrapperResource = new URI(v); wrapperResourceETag = e.getAttribute("etag"); break;
			case "publicBookmark": publicBookmark = new URI(v); publicBookmarkETag = e.getAttribute("etag"); break;
			case "parentFolder": parentFolder = new URI(v); break;
			case "comments": commentsCollection = new URI(v); commentsCollectionETag = e.getAttribute("etag"); commentCount = e.getAttribute("count"); break;
			case "tag": tags.add(new URI(v)); if (e.hasAttribute("bookmark")) tagToBookmark.put(v, new URI(e.getAttribute("bookmark"))); break;
			case "attributeGroup":
				Map<String, String> values = new LinkedHashMap<String, String>(), types = new LinkedHashMap<String, String>();
				NodeList attrs = e.getElementsByTagName("attribute");
				for (int j = 0; j < attrs.getLength(); j++) {
					Element a = (Element) attrs.item(j);
					values.put(a.getAttribute("name"), a.getTextContent());
					if (a.hasAttribute("type")) types.put(a.getAttribute("name"), a.getAttribute("type"));
				}
				attributeGroups.add(new ExtendedResourceAttributeGroup(e.getAttribute("key"), values, types));
				break;
			default:
			}
		}
	}

	public URL getURL() { return url; }
	public URL getExtendedResourceURL() { return extendedResourceURL; }
	public URI getReferenceResourceURI() { return URI.create(url.getPath()); }
	public String getProjectName() { return projectName; }
	public String getMimeType() { return mimeType; }
	public String getETag() { return eTag; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	/** Takes the resource's current ETag, title, description, project and MIME type. */
	public void update(Entry resourceEntry) {
		eTag = resourceEntry.getETag();
		if (resourceEntry.getTitle() != null) name = resourceEntry.getTitle();
		String d = (String) resourceEntry.getProperty(ResourceProperties.DESCRIPTION);
		if (d != null) description = d;
		if (resourceEntry.getProjectName() != null) projectName = resourceEntry.getProjectName();
		if (resourceEntry.getMimeType() != null) mimeType = resourceEntry.getMimeType();
	}

	public URI getWrapperResource() { return wrapperResource; }
	public void setWrapperResource(URI uri) { wrapperResource = uri; }
	public String getWrapperResourceETag() { return wrapperResourceETag; }
	public void setWrapperResourceETag(String eTag) { wrapperResourceETag = eTag; }
	@SuppressWarnings("unchecked")
	public void setAttributeGroups(List<?> groups) { attributeGroups = (List<ExtendedResourceAttributeGroup>) groups; }
	public URI getPublicBookmark() { return publicBookmark; }
	public void setPublicBookmark(URI uri) { publicBookmark = uri; }
	public String getPublicBookmarkETag() { return publicBookmarkETag; }
	public void setPublicBookmarkETag(String eTag) { publicBookmarkETag = eTag; }
	public void setParentFolder(URI parent) { parentFolder = parent; }
	public URI getCommentsCollection() { return commentsCollection; }
	public void setCommentsCollection(URI uri) { commentsCollection = uri; }
	public String getCommentsCollectionETag() { return commentsCollectionETag; }
	public void setCommentsCollectionETag(String eTag) { commentsCollectionETag = eTag; }
	public void setCommentCount(String count) { commentCount = count; }
	public List<URI> getTags() { return tags; }
	public void addTags(List<?> more) { for (Object t : more) if (!tags.contains(t)) tags.add((URI) t); }
	public void removeTags(List<URI> remove) { tags.removeAll(remove); }
	public Map<String, URI> getTagToBookmarkMap() { return tagToBookmark; }
	public void addTagToBookmarkMapEntry(String tag, URI bookmark) { tagToBookmark.put(tag, bookmark); }
	public void removeTagToBookmarkMapEntry(String tag) { tagToBookmark.remove(tag); }

	public String getSerializableString() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<extendedResource>\n");
		el(sb, "resource", url, null);
		el(sb, "project", projectName, null);
		el(sb, "mimeType", mimeType, null);
		el(sb, "etag", eTag, null);
		el(sb, "name", name, null);
		el(sb, "description", description, null);
		el(sb, "wrapper", wrapperResource, wrapperResourceETag == null ? null : " etag=\"" + x(wrapperResourceETag) + "\"");
		el(sb, "publicBookmark", publicBookmark, publicBookmarkETag == null ? null : " etag=\"" + x(publicBookmarkETag) + "\"");
		el(sb, "parentFolder", parentFolder, null);
		el(sb, "comments", commentsCollection, " count=\"" + x(commentCount) + "\"" + (commentsCollectionETag == null ? "" : " etag=\"" + x(commentsCollectionETag) + "\""));
		for (URI t : tags) {
			URI b = tagToBookmark.get(t.toString());
			el(sb, "tag", t, b == null ? null : " bookmark=\"" + x(b.toString()) + "\"");
		}
		for (ExtendedResourceAttributeGroup g : attributeGroups) {
			sb.append("<attributeGroup key=\"").append(x(g.key)).append("\">");
			for (Map.Entry<?, ?> a : g.attributes.entrySet()) {
				Object type = g.attributeTypes.get(a.getKey());
				sb.append("<attribute name=\"").append(x(String.valueOf(a.getKey()))).append('"')
					.append(type == null ? "" : " type=\"" + x(String.valueOf(type)) + "\"").append('>').append(x(String.valueOf(a.getValue()))).append("</attribute>");
			}
			sb.append("</attributeGroup>\n");
		}
		return sb.append("</extendedResource>").toString();
	}

	private static void el(StringBuilder sb, String tag, Object value, String attrs) {
		if (value == null) return;
		sb.append('<').append(tag).append(attrs == null ? "" : attrs).append('>').append(x(value.toString())).append("</").append(tag).append(">\n");
	}

	private static String x(String s) { return com.ibm.rdm.repository.client.RepositoryClient.xml(s); }

	public static Element parse(byte[] xml) throws Exception {
		Node n = com.ibm.rdm.repository.client.query.JRSResultsParser.read(new java.io.ByteArrayInputStream(xml));
		return (Element) n;
	}
}
