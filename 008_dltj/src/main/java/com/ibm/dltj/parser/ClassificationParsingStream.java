/*
 * Adds to the basic parsing stream a way to record an unknown segment together with its word
 * classes.
 */
package com.ibm.dltj.parser;

import com.ibm.dltj.classificationcodeslist.WordClasses;

public interface ClassificationParsingStream extends BasicParsingStream {

    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";

    void createUnknown(int begin, int end, int probability, WordClasses wordClasses);
}
