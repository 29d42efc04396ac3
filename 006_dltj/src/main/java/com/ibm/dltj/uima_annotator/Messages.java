package com.ibm.dltj.uima_annotator;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the annotator components, read from the
 * <code>com.ibm.dltj.uima_annotator.messages</code> resource bundle.
 */
public abstract class Messages {

    private static final String BUNDLE_NAME = "com.ibm.dltj.uima_annotator.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * The message of key with params filled in, or the key enclosed in '!' if there is no such
     * message.
     */
    public static String getFormattedMessage(String key, Object... params) {
        try {
            return MessageFormat.format(RESOURCE_BUNDLE.getString(key), params);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
