package com.ibm.dltj.tagger;

import java.io.IOException;

/**
 * A resource is an object consists of no-transient (i.e. <em>serializable</em>) data and can be persisted into some URL-identified storage.
 *
 */
public interface Resource {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";

    String getId();

    /**
     * Open, save and close may throw IOException; clear and getId declare no checked exception.
     */
    void open() throws IOException;

    void save() throws IOException;

    void close() throws IOException;

    void clear();
}
