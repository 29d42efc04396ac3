/*
 * Looks up query result texts by key in a bundle loaded once when the class initializes.
 */
package com.ibm.rational.dct.ui.queryresult;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The query result and export texts (messages.properties beside this class).
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.rational.dct.ui.queryresult.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked instead of thrown: for example, key title yields
			// !title!, so the gap shows on screen.
			return '!' + key + '!';
		}
	}
}
