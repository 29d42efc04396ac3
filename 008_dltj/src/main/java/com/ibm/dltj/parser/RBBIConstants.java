/*
 * Deprecated subclass exposing the token-type constants and helpers inherited from RBBICategory.
 */
package com.ibm.dltj.parser;

@Deprecated
public abstract class RBBIConstants extends RBBICategory {

    static String getCopyright() {
        return "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";
    }

}
