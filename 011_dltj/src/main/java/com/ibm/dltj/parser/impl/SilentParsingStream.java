package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;

/**
 * Implementation of the <code>ParsingStream</code> interface that does
 * nothing. <p/>
 */
public class SilentParsingStream implements ParsingStream {

    /**
     * Every ParsingStream callback in this class is a no-op and startGroup always returns 0, so no
     * LPI list or group state is ever built. It fits callers that must drive a parse but need none
     * of its output. This method only returns the fixed notice text and keeps no state.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n"; //$NON-NLS-1$
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#reset(com.ibm.dltj.UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer ula) {
        // does nothing.
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#close()
     */
    public void close() {
        // does nothing.
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#createStd(int, int, int,
     *      com.ibm.dltj.GlossCollection)
     */
    public void createStd(int sourceType, int begin, int end, GlossCollection glossCollection) {
        // does nothing.
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int,
     *      int)
     */
    public void createPunctuation(int sourceType, int begin, int end, int flags) {
        // does nothing.
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#createUnknown(int, int, int, int)
     */
    public void createUnknown(int sourceType, int begin, int end, int clss) {
        // does nothing.
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#createBreakpoint(int, int, int)
     */
    public void createBreakpoint(int sourceType, int begin, int end) {
        // does nothing.
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int route, int place, int dir) {
        // does nothing.
        return 0;
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
     */
    public void closeGroup(int place) {
        // does nothing.
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#fork()
     */
    public void fork() {
        // does nothing.
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#addToFork()
     */
    public void addToFork() {
        // does nothing.
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int startPlace) {
        // does nothing.
    }

}
