package com.ibm.dltj.parser;

/**
 * A mostly-empty interface for appending entries to a parsing stream.
 * 
 * @see BasicParsingStream
 */
public interface ParsingStream extends BasicParsingStream {

    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";

    /**
     * Create an Unknown expression in this stream
     * 
     * @param begin index of first character in the segment
     * @param end index of first character past the segment
     * @param type 
     * @param probability 
     */
    public void createUnknown(int begin, int end, int type, int probability);
    
}
