/*
 * Lets a parsing stream record a begin-to-end span carrying one gloss and a probability.
 */
package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;

public interface MWUParsingStream extends ParsingStream {

    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";

    public void createMWU        (int begin, int end, int probability, Gloss gloss);
}
