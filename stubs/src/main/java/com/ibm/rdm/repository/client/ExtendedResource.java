// Stand-in for the repository client's ExtendedResource (outside JRS client library): the cached summary of a
// resource kept in the extended-resources collection (its ETag, wrapper attributes, bookmarks, tags, comments).
package com.ibm.rdm.repository.client;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import com.ibm.rdm.repository.client.query.Entry;

public interface ExtendedResource {
	URL getURL();
	URL getExtendedResourceURL();
	URI getReferenceResourceURI();
	String getProjectName();
	String getMimeType();
	String getETag();
	String getName();
	void setName(String name);
	String getDescription();
	void setDescription(String description);
	void update(Entry resourceEntry);
	URI getWrapperResource();
	void setWrapperResource(URI uri);
	String getWrapperResourceETag();
	void setWrapperResourceETag(String eTag);
	void setAttributeGroups(List<?> groups);
	URI getPublicBookmark();
	void setPublicBookmark(URI uri);
	String getPublicBookmarkETag();
	void setPublicBookmarkETag(String eTag);
	void setParentFolder(URI parent);
	URI getCommentsCollection();
	void setCommentsCollection(URI uri);
	String getCommentsCollectionETag();
	void setCommentsCollectionETag(String eTag);
	void setCommentCount(String count);
	List<URI> getTags();
	void addTags(List<?> tags);
	void removeTags(List<URI> tags);
	Map<String, URI> getTagToBookmarkMap();
	void addTagToBookmarkMapEntry(String tag, URI bookmark);
	void removeTagToBookmarkMapEntry(String tag);
	String getSerializableString();
}
