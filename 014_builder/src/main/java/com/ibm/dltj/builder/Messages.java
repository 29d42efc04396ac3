package com.ibm.dltj.builder;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  Messages - Construct messages for presentation to user.
 */
public class Messages {
    
    final static String BUNDLE_NAME = "com.ibm.dltj.builder.Messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded once, at class initialization. If it cannot be found, getBundle throws
     * and every use of Messages fails with an initialization error.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /* private constructor to prevent construction of instances */
    private Messages() {
    }

    /**
     * Retrieve a message from the Messages.properties file.
     * 
     * @param key The key under which the message is stored in Messages.properties
     * @return The message associated with <code>key</code> or <b>!</b><code>key</code><b>!</b> if the message is not in Messages.properties.
     */
    public static String get(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields a visible marker instead of an exception. For example, key
            // "error.x" yields "!error.x!", which still passes through MessageFormat in the format
            // methods.
            return '!' + key + '!';
        }
    }

    /**
     * Retrieve an interpolated message from the Messages.properties file.
     * 
     * @param key The key under which the message is stored in Messages.properties
     * @return The message associated with <code>key</code> or <b>!</b><code>key</code><b>!</b> if the message is not in Messages.properties.
     */
    public static String format(String key, Object arg) {
        // The argument fills {0} of the pattern. Placeholders with no matching argument are left
        // as written.
        return MessageFormat.format(get(key), arg);
    }

    /**
     * Retrieve an interpolated message from the Messages.properties file.
     * 
     * @param key The key under which the message is stored in Messages.properties
     * @return The message associated with <code>key</code> or <b>!</b><code>key</code><b>!</b> if the message is not in Messages.properties.
     */
    public static String format(String key, Object arg1, Object arg2) {
        return MessageFormat.format(get(key), arg1, arg2);
    }

    /**
     * Retrieve an interpolated message from the Messages.properties file.
     * 
     * @param key The key under which the message is stored in Messages.properties
     * @return The message associated with <code>key</code> or <b>!</b><code>key</code><b>!</b> if the message is not in Messages.properties.
     */
    public static String format(String key, int arg) {
        // The int is boxed because MessageFormat takes objects. A Number in {0} is formatted with
        // locale grouping, so 12345 may appear as "12,345".
        return MessageFormat.format(get(key), new Integer(arg));
    }

    /**
     * Retrieve an interpolated message from the Messages.properties file.
     * 
     * @param key The key under which the message is stored in Messages.properties
     * @return The message associated with <code>key</code> or <b>!</b><code>key</code><b>!</b> if the message is not in Messages.properties.
     */
    public static String format(String key, Object []args) {
        // Array elements fill {0}, {1} and so on by position.
        return MessageFormat.format(get(key), args);
    }

}
