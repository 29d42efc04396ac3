package com.ibm.talent.jfst.symbol;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class FSTMessages {
	
	static String getCopyright() {
		return "\n\n(C) Copyright Northwind Labs 2006, 2013.\n\n";
	}
	
	public static final String BUNDLE_NAME = "com.ibm.talent.jfst.symbol.FstSymbols_Messages";  //$NON-NLS-1$
	
	/**
	 * Loaded lazily on the first getMessage call.
	 */
	private static ResourceBundle RESOURCE_BUNDLE = null;
	
	private FSTMessages() {}
	private static void initBundle() {
		// ResourceBundle.getBundle throws MissingResourceException when the bundle itself is
		// absent; that is not caught here.
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	}
	
	/**
	 * get the message without formatting
	 * @param key The key for calling the message.
	 * @return message value.
	 */
	public static String getMessage(String key) {
		if (RESOURCE_BUNDLE == null) {
			initBundle();
		}		
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, so the message text shows
			// the key instead of failing.
			return "!" + key + "!";
		}
	}
		
	/**
	 * get the message and replace with a single value
	 * @param key The key for calling the message.
	 * @param arg The replacement value type could Object, String, int ...
	 * @return message value.
	 */
	public static String getFormattedMessage(String key, Object arg) {
		// The pattern goes through MessageFormat, so braces and apostrophes in bundle texts are
		// treated as format syntax.
		return MessageFormat.format(getMessage(key), arg);
	}
	
	/**
	 * get the message and replace with multiple values
	 * @param key The key for calling the message.
	 * @param arg1 The replacement value type could Object, String, int ...
	 * @param arg2 The replacement value type could Object, String, int ...
	 * @return message value.
	 */
	public static String getFormattedMessage(String key, Object arg1, Object arg2) {
		return MessageFormat.format(getMessage(key), arg1, arg2);
	}
	/**
	 * get the message and replace with a single int value
	 * @param key The key for calling the message.
	 * @param arg1 The replacement value
	 * @return message value.
	 */
	public static String getFormattedMessage(String key, int arg1) {
		// The int is boxed so that MessageFormat can take it as an argument.
		return MessageFormat.format(getMessage(key), new Integer(arg1));
	}
	/**
	 * get the message and replace with multiple values
	 * @param key The key for calling the message.
	 * @param args The replacement value type could Object, String, int ...
	 * @return message value.
	 */
	public static String getFormattedMessage(String key, Object[] args) {
		return MessageFormat.format(getMessage(key), args);
	}	
}
