package com.ibm.dltj.tagger;

/**
 * Base interface for property key holders; TaggerProperties extends it.
 */
public interface Properties {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";
}
