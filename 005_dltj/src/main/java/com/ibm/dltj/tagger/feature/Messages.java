/*
 * Loads one resource bundle when the class initializes, returns its strings by key, and can fill
 * them in with MessageFormat arguments.
 */
package com.ibm.dltj.tagger.feature;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

final class Messages {
	private static final String BUNDLE_NAME = "com.ibm.dltj.tagger.feature.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/** Copyright notice. */
	static String getCopyright() {
		return "\n\n" + "(C) Copyright IBM Corp. 2003, 2010." + "\n\n"; //$NON-NLS-1$
	}

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, so "foo" becomes "!foo!"
			// rather than an exception.
			return '!' + key + '!';
		}
	}

	public static String getString(String key, Object... args) {
		// Formatting also runs on that fallback text.
		return MessageFormat.format(getString(key), args);
	}
}
