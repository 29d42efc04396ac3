package com.ibm.dltj.icu;

import org.xml.sax.SAXException;

/**
 * Indicates that an error has occurred during rule processing.
 */
public class BuildStopException
    extends SAXException
{
    /**
     * Carries no message of its own; the error is logged before this is thrown.
     */
    private static final long serialVersionUID = 1L;

    static String getCopyright()
    {
       return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
};
