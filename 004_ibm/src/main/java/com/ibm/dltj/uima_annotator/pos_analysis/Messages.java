package com.ibm.dltj.uima_annotator.pos_analysis;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class for accessing the messages contained within the messages resource bundle.
 * 
 */
class Messages {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
  }

	private static final String BUNDLE_NAME = "com.ibm.dltj.uima_annotator.pos_analysis.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// Utility methods only
	}

	/**
	 * @param key
	 * @return the message
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' instead of throwing, so the gap shows
			// in the output.
			return '!' + key + '!';
		}
	}

	/**
	 * @param key
	 * @param insertionMsgs
	 * @return the message, formatted with insertion values
	 */
	public static String getString(String key, Object... insertionMsgs) {
		// MessageFormat fills {0}, {1} and so on in order; single quotes in bundle text act as
		// escapes.
		return MessageFormat.format(getString(key), insertionMsgs);
	}
}
