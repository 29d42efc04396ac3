package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;

/**
 * Classification parsing stream that can also create MWU entries.
 */
public interface ClassificationMWUParsingStream extends ClassificationParsingStream {

    static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";
    public void createMWU        (int begin, int end, int probability, Gloss gloss);
}
