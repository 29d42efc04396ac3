/*
 * Holds the fields of one change event: who changed which resource and when, the revisions before
 * and after the change with their MIME types, the owning collection, the operation and the URL of
 * the event itself. The parser fills instances through the setters. Every field starts as null
 * until a matching feed element sets it.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import java.net.URI;
import java.net.URL;
import java.util.Date;

public class ChangeEventEntry { 
	
	/**
	 * Operation kinds of an event; the feed writes PUT-C and PUT-U with hyphens, where the
	 * constants use underscores.
	 */
	public static enum JRSChangeEventOperation {
		POST,
		PUT_C,
		PUT_U,
		DELETE;
		
		/**
		 * Matches the feed text exactly and with case; any other text, null included, falls
		 * through to DELETE, so "put-c" gives DELETE.
		 */
		static JRSChangeEventOperation getOperation(String operation) {
			if ("POST".equals(operation))
				return POST;
			if ("PUT-C".equals(operation))
				return PUT_C;
			if ("PUT-U".equals(operation))
				return PUT_U;
			return DELETE;
		}
		
	}
	
	Date dateModified;
	String userId;
	URI resourceURI;
	String resourceMimeType;
	URI preChangeRevision;
	URI postChangeRevision;
	String preChangeMimeType;
	String postChangeMimeType;
	URI owningCollection;
	JRSChangeEventOperation operation;
	/**
	 * Address of the event's own document, resolved against the repository URL; ChangeEventUtil
	 * uses its string as the cache key.
	 */
	URL changeEventURL;
	
	public ChangeEventEntry() {
		
	}
	
	public Date getDateModified() {
		return dateModified;
	}
	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public URI getResourceURI() {
		return resourceURI;
	}
	public void setResourceURI(URI resourceURI) {
		this.resourceURI = resourceURI;
	}
	public String getResourceMimeType() {
		return resourceMimeType;
	}
	public void setResourceMimeType(String resourceMimeType) {
		this.resourceMimeType = resourceMimeType;
	}
	public URI getPreChangeRevision() {
		return preChangeRevision;
	}
	public void setPreChangeRevision(URI preChangeRevision) {
		this.preChangeRevision = preChangeRevision;
	}
	public URI getPostChangeRevision() {
		return postChangeRevision;
	}
	public void setPostChangeRevision(URI postChangeRevision) {
		this.postChangeRevision = postChangeRevision;
	}
	public String getPreChangeMimeType() {
		return preChangeMimeType;
	}
	public void setPreChangeMimeType(String preChangeMimeType) {
		this.preChangeMimeType = preChangeMimeType;
	}
	public String getPostChangeMimeType() {
		return postChangeMimeType;
	}
	public void setPostChangeMimeType(String postChangeMimeType) {
		this.postChangeMimeType = postChangeMimeType;
	}
	public URI getOwningCollection() {
		return owningCollection;
	}
	public void setOwningCollection(URI owningCollection) {
		this.owningCollection = owningCollection;
	}
	public JRSChangeEventOperation getOperation() {
		return operation;
	}
	public void setOperation(JRSChangeEventOperation operation) {
		this.operation = operation;
	}

	public URL getChangeEventURL() {
		return changeEventURL;
	}

	public void setChangeEventURL(URL changeEventURL) {
		this.changeEventURL = changeEventURL;
	}
	
}
