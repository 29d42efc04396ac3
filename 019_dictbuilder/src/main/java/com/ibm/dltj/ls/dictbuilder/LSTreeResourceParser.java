/*
 * Reads a tree resource from a URL and reports its content to a callback.
 */
package com.ibm.dltj.ls.dictbuilder;

import java.net.URL;

public interface LSTreeResourceParser
{
    final static String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";

    public void parse(URL source, LSTreeResourceCallback callback);
}
