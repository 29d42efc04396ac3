/*
 * Looks up localized strings in the messages bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.rdm.common.jrs.changehandler.recentevents.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.rdm.common.jrs.changehandler.recentevents.nls.messages"; //$NON-NLS-1$

	/**
	 * If the bundle cannot be found, class initialization fails and every later use of Messages
	 * throws.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked, e.g. "title" gives "!title!".
			return '!' + key + '!';
		}
	}

}
