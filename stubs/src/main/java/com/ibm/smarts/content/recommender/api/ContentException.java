package com.ibm.smarts.content.recommender.api;

/** Stand-in for the content recommender's failure: no content can be made from the scope. */
public class ContentException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final ContentStatus smartsStatus;

	public ContentException(ContentStatus smartsStatus, String message) {
		super(message);
		this.smartsStatus = smartsStatus;
	}

	public ContentStatus getSmartsStatus() { return smartsStatus; }
}
