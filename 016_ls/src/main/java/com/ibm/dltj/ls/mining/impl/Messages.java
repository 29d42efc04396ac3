package com.ibm.dltj.ls.mining.impl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message strings of this package, from messages.properties beside this class.
 */
class Messages {
    private static final String BUNDLE_NAME = "com.ibm.dltj.ls.mining.impl.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Returns the message for key with args put in its {0}, {1}... places; a missing key gives
     * '!key!'.
     */
    static String getString(String key, Object... args) {
        String text;
        try {
            text = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
