package com.ibm.dltj;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class does the I18N for the analyzer messages, and stack traces that
 * are likely to reach the end user. Messages are read from the
 * <code>com.ibm.dltj.messages</code> resource bundle.
 */
public abstract class Messages 
{
    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2010.\n\n";
    }

    private static final String BUNDLE_NAME =
        "com.ibm.dltj.messages"; //CHECKSTYLE IGNORE

    /**
     * Loaded once when the class is first used. If the bundle is missing, that first use fails
     * with ExceptionInInitializerError.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Gets one string from the string resource bundle.
     * @param key key of the string to return.
     * @return string of the message with the given key, or the key
     * enclosed in '!' if there is no such message.
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException re)
        {
            // A missing key never throws; e.g. key "x" yields "!x!", and the format methods use
            // that as their pattern.
            return '!' + key + '!';
        }
    }

    /**
     * Gets a string from the string resource bundle, after performing
     * substitution.  The method, format, involves passing the string
     * corresponding the key, and the passed parameters into the
     * MessageFormat method.
     * @param key key of the string to return.
     * @param param the first parameter to pass to the format method.
     * @return the formatted string of the message with the given key.
     */
    public static String format(String key, Object param)
    {
        String argvalue1 = getString(key);
        // MessageFormat treats single quotes as quoting, so a literal apostrophe in bundle text
        // must be doubled.
        return MessageFormat.format(argvalue1, param);
    }

    /**
     * Gets a string from the string resource bundle, after performing
     * substitution.  The method, format, involves passing the string
     * corresponding the key, and the passed parameters into the
     * MessageFormat method.
     * @param key key of the string to return.
     * @param param the first parameter to pass to the format method.
     * @return the formatted string of the message with the given key.
     */
    public static String format(String key, int param)
    {
        String argvalue1 = getString(key);
        // Numbers are formatted by locale, e.g. 12345 may appear as "12,345".
        return MessageFormat.format(argvalue1, new Object[]
                {Integer.valueOf(param)});
    }

    /**
     * Gets a string from the string resource bundle, after performing
     * substitution.  The method, format, involves passing the string
     * corresponding the key, and the passed parameters into the
     * MessageFormat method.
     * @param key key of the string to return.
     * @param param1 the first parameter to pass to the format method.
     * @param param2 the second parameter to pass to the format method.
     * @return the formatted string of the message with the given key.
     */
    public static String format(String key, int param1, int param2)
    {
        String argvalue = getString(key);
        String retval = MessageFormat.format(
                argvalue,
                new Object[] {
                        Integer.valueOf(param1), Integer.valueOf(param2) 
                });
        return retval;
    }

    /**
     * Gets a string from the string resource bundle, after performing
     * substitution.  The method, format, involves passing the string
     * corresponding the key, and the passed parameters into the
     * MessageFormat method.
     * @param key key of the string to return.
     * @param params the parameters to pass to the format method.
     * @return the formatted string of the message with the given key.
     */
    public static String format(String key, Object... params)
    {
        // An int argument picks the int overloads above, not this one.
        String argvalue1 = getString(key);
        return MessageFormat.format(argvalue1, params);
    }


}
