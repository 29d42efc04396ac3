/*
 * Defines a ResourceConfigurationException subtype whose constructors pass their arguments
 * straight to the UIMA superclass. The only added behaviour is getLocalizedMessage, which looks up
 * the stored message key in the named resource bundle for the given locale and fills in any
 * arguments with MessageFormat.
 */
package com.ibm.langware.annotator;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.uima.resource.ResourceConfigurationException;

/**
 * This class implements the exception thrown by resource configuration failures that are specific
 * to the jFrost annotator.
 * 
 */

public class jFrostResourceConfigException extends ResourceConfigurationException {

    /**
     * Fixed stream identifier, so serialized instances stay readable while the class's serialized
     * form is unchanged.
     */
    private static final long serialVersionUID = 8575278464380494220L;

    public static String getCopyright()
    {
        return "\n\n(C) Copyright Northwind Labs 2003, 2010.\n\n"; //$NON-NLS-1$
    }

    public jFrostResourceConfigException(Throwable ex) {
        super(ex);
    }

    public jFrostResourceConfigException(String messageKey, String resourceBundleName,
                                    Object[] arguments, Throwable cause) {
        super(messageKey, resourceBundleName, arguments, cause);
    }

    public jFrostResourceConfigException(String messageKey, String resourceBundleName,
            Object[] arguments) {
        super(messageKey, resourceBundleName, arguments);
    }

    public jFrostResourceConfigException(String messageKey, Object[] arguments, Throwable cause) {
        super(messageKey, arguments, cause);
    }

    public jFrostResourceConfigException(String messageKey, Object[] arguments) {
        super(messageKey, arguments);
    }

    public jFrostResourceConfigException() {
        super();
    }

    /* (non-Javadoc)
     * @see org.apache.uima.util.UimaException#getLocalizedMessage(java.util.Locale)
     */
    @Override
    public String getLocalizedMessage(Locale locale) {
        // Without a key there is nothing to look up, so null is returned rather than placeholder
        // text.
        if (this.getMessageKey() == null) {
            return null;
        }
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(getResourceBundleName(), locale);
            String rawString = bundle.getString(getMessageKey());
            // An empty argument array returns the bundle text untouched, so quotes and braces stay
            // literal; pattern "Cannot read {0}" with arguments ["x"] gives "Cannot read x".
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
