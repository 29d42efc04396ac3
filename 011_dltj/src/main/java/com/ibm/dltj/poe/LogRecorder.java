/*
 * Provides a static log method that takes a string and returns without writing anything.
 */
package com.ibm.dltj.poe;

import java.io.BufferedWriter;

public class LogRecorder {

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n"; //$NON-NLS-1$
    }

    static BufferedWriter writer = null;

    public static void log(String s) {
    }
}
