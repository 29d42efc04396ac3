package com.ibm.smarts.generic.recommender.api.java.classifiers;

/**
 * File formats accepted when training a classifier; CSV is the only constant.
 */
public enum SupportedFileFormats {
	CSV;
}
