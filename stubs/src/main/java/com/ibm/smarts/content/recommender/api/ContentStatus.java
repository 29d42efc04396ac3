package com.ibm.smarts.content.recommender.api;

/** Stand-in for the content recommender's reasons for giving no content. */
public enum ContentStatus {
	NO_USABLE_COLUMNS, NO_RELATED_COMBINATIONS
}
