/*
 * Contract for objects that are written to and read back from binary data streams, and that can
 * clear their state.
 */
package com.ibm.dltj.tagger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Streamable {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";

    void load(DataInputStream is) throws IOException;

    void save(DataOutputStream os) throws IOException;

    void clear();
}
