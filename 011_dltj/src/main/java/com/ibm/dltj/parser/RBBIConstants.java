package com.ibm.dltj.parser;

/**
 * The set of constants used for an RBBI tokenizer. The category types are under
 * {@link RBBICategory}.
 */
public abstract class RBBIConstants
extends RBBICategory
{

    /**
     * Returns the copyright notice.
     * 
     * @return Returns the copyright as a string.
     */
    static String getCopyright()
    {
        // This class only adds this accessor; all category constants and tests are inherited from
        // RBBICategory.
        return "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
    }
}
