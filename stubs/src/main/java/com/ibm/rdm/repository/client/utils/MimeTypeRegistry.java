// Stand-in for the repository client's utilities (outside JRS client library): the MIME types of the repository's resource kinds.
package com.ibm.rdm.repository.client.utils;

public class MimeTypeRegistry {
	private final String mimeType;
	private MimeTypeRegistry(String mimeType) { this.mimeType = mimeType; }
	public String getMimeType() { return mimeType; }

	public static final MimeTypeRegistry RECENT_EVENTS_COMMENTS = new MimeTypeRegistry("application/x-com.ibm.rdm.recentcomments+xml");
	public static final MimeTypeRegistry RECENT_EVENTS_ARTIFACTS = new MimeTypeRegistry("application/x-com.ibm.rdm.recentartifacts+xml");
	public static final MimeTypeRegistry EXTENDED_RESOURCE = new MimeTypeRegistry("application/x-com.ibm.rdm.extendedresource+xml");
	public static final MimeTypeRegistry UPLOAD = new MimeTypeRegistry("application/x-com.ibm.rdm.upload");
	public static final MimeTypeRegistry REQUIREMENT = new MimeTypeRegistry("application/x-com.ibm.rdm.requirement+xml");
	public static final MimeTypeRegistry TAG_TREE = new MimeTypeRegistry("application/x-com.ibm.rdm.tagtree+xml");
	public static final MimeTypeRegistry ATTRIBUTEGROUPSTYLE = new MimeTypeRegistry("application/x-com.ibm.rdm.attributegroupstyle+xml");
	public static final MimeTypeRegistry WRAPPER = new MimeTypeRegistry("application/x-com.ibm.rdm.wrapper+xml");
}
