/*
 * Looks up message text in the Fst_Annotator_Messages resource bundle and fills its placeholders
 * with MessageFormat. The bundle is loaded once for the default locale when the class initialises.
 * A missing key does not throw; it returns the key wrapped in exclamation marks, for example
 * "!foo!", which the formatting overloads then return unchanged.
 */
package com.ibm.talent.jfst;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	public static final String BUNDLE_NAME = "com.ibm.talent.jfst.Fst_Annotator_Messages";
	/**
	 * ResourceBundle.getBundle throws MissingResourceException when the bundle cannot be found, so
	 * in that case class initialisation fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getMessage(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
	}
	
	public static String getFormattedMessage(String key, Object arg1) {
		return MessageFormat.format(getMessage(key), arg1);
	}
	
	public static String getFormattedMessage(String key, Object arg1, Object arg2) {
		return MessageFormat.format(getMessage(key), arg1, arg2);
	}
	
	public static String getFormattedMessage(String key, int arg1) {
		// The int is boxed so that it can fill {0}; MessageFormat formats it as a number using the
		// locale's grouping, so 1234 appears as "1,234" under an English locale.
		return MessageFormat.format(getMessage(key), new Integer(arg1));
	}
	
	public static String getFormattedMessage(String key, Object[] args) {
		return MessageFormat.format(getMessage(key), args);
	}
}
