package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;

/**
 * Silent {@link com.ibm.dltj.parser.ParsingStream} that discards lexical information.
 * 
 * @see LPI
 */
public class SilentParsingStream implements ParsingStream {

    /** Copyright statement. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    }

    /**
     * Create a SilentParsingStream.
     */
    public SilentParsingStream() {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#close()
     */
    public void close() {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createStd(int, int, int, 
     * com.ibm.dltj.GlossCollection)
     */
    public void createStd(int routeID, int start, int length, GlossCollection glossCollection) {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createUnknown(int, int, int, int)
     */
    public void createUnknown(int routeID, int start, int length, int typeFlags) {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createBreakpoint(int, int, int)
     */
    public void createBreakpoint(int routeID, int index, int breakType) {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int, int)
     */
    public void createPunctuation(int routeID, int start, int end, int typeFlags) {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#reset(UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer uniLexAnalyzer) {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int routeID, int groupType, int start) {
        // Every method ignores its arguments and keeps no state, so calls may come in any order,
        // including after close(). The group value is always 0.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
     */
    public void closeGroup(int routeID) {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#fork()
     */
    public void fork() {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#addToFork()
     */
    public void addToFork() {
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int routeID) {
    }

}
