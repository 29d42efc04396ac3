/*
 * Defines a ResourceInitializationException subtype for initialization failures. Every constructor
 * forwards to the matching UIMA superclass constructor. getLocalizedMessage is overridden to
 * resolve the stored key through the stored bundle name and locale, formatting with the stored
 * arguments when there are any.
 */
package com.ibm.langware.annotator;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.uima.resource.ResourceInitializationException;

/**
 * This class implements the exception thrown by resource initialization failures.
 * 
 */

public class jFrostResourceInitException extends ResourceInitializationException {

    /**
     * Pinned serialization identifier, so a change to the class does not on its own make earlier
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = 1334772216873460048L;

    public static String getCopyright()
    {
        return "\n\n(C) Copyright Northwind Labs 2003, 2010.\n\n"; //$NON-NLS-1$
    }

    public jFrostResourceInitException(Throwable ex) {
        super(ex);
    }

    public jFrostResourceInitException(String messageKey, String resourceBundleName,
                                    Object[] arguments, Throwable cause) {
        super(messageKey, resourceBundleName, arguments, cause);
    }

    public jFrostResourceInitException(String messageKey, String resourceBundleName,
            Object[] arguments) {
        super(messageKey, resourceBundleName, arguments);
    }

    public jFrostResourceInitException(String messageKey, Object[] arguments, Throwable cause) {
        super(messageKey, arguments, cause);
    }

    public jFrostResourceInitException(String messageKey, Object[] arguments) {
        super(messageKey, arguments);
    }

    public jFrostResourceInitException() {
        super();
    }

    /* (non-Javadoc)
     * @see org.apache.uima.util.UimaException#getLocalizedMessage(java.util.Locale)
     */
    @Override
    public String getLocalizedMessage(Locale locale) {
        // A cause-only or no-argument construction leaves no key, and the result is null.
        if (this.getMessageKey() == null) {
            return null;
        }
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(getResourceBundleName(), locale);
            String rawString = bundle.getString(getMessageKey());
            // Only a non-empty argument array goes through MessageFormat; for example, "Missing
            // {0}" with ["dict"] becomes "Missing dict", while an empty array returns the bundle
            // string as stored.
            if (this.getArguments().length > 0) {
                MessageFormat formatter = new MessageFormat(rawString, locale);
                formatter.setLocale(locale);
                return formatter.format(this.getArguments());
            }
            return rawString;
        } catch (Exception em) {
            return "EXCEPTION MESSAGE LOCALIZATION FAILED: " + em.toString();
        }
    }

}
