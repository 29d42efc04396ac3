package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;

/**
 * Sample implementation of {@link com.ibm.dltj.parser.ParsingStream}. In this case, it builds
 * a linked list of LPIs containing the lexical information retrieved from the source text.
 * 
 * @see LPI
 */
public class SimpleParsingStream implements ParsingStream {

    /** Copyright statement. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    }
    /** First LPI entry on linked list. */
    LPI first;
    /** Current LPI entry being appended to the linked list. */
    LPI lps;

    /**
     * Create a SimpleParsingStream.
     */
    public SimpleParsingStream() {
        // The list starts with an empty StdLPI sentinel, so getFirst() never returns null and
        // appends need no special case. Real entries begin at getFirst().next.
        first = new StdLPI(); // this is empty
        lps = first;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#close()
     */
    public void close() {
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createStd(int, int, int, 
     * com.ibm.dltj.GlossCollection)
     */
    public void createStd(int routeID, int start, int end, GlossCollection glossCollection) {
        StdLPI slpi = new StdLPI();
        slpi.begin = start;
        slpi.end = end;
        // createStd rejects an empty or reversed range: start 5, end 5 throws, while start 5, end
        // 6 is accepted. The other create methods make no such check.
        if(slpi.begin >= slpi.end) {
            throw new IllegalArgumentException(Messages.getString("lpi.start"));  //$NON-NLS-1$
        }
        slpi.glossCollection = glossCollection;
        // Appended at the tail; lps always points at the last node, whose next is null.
        lps.next = slpi;
        lps = slpi;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createUnknown(int, int, int, int)
     */
    public void createUnknown(int routeID, int start, int end, int typeFlags) {
        UnknownLPI lpi = new UnknownLPI();
        lpi.begin = start;
        lpi.end = end;
        lpi.clss = typeFlags;
        lps.next = lpi;
        lps = lpi;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createBreakpoint(int, int, int)
     */
    public void createBreakpoint(int routeID, int index, int breakType) {
        // Built through the constructor, so both begin and end equal index.
        BreakLPI lpi = new BreakLPI(routeID, index, breakType);
        lps.next = lpi;
        lps = lpi;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int, int)
     */
    public void createPunctuation(int routeID, int start, int end, int typeFlags) {
        PunctLPI lpi = new PunctLPI();
        lpi.begin = start;
        lpi.end = end;
        lpi.flags = typeFlags;
        lps.next = lpi;
        lps = lpi;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#reset(UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer uniLexAnalyzer) {
        // Starts a new list with a new sentinel; an LPI obtained earlier from getFirst() still
        // refers to the old list.
        first = new StdLPI(); // this is empty
        lps = first;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int routeID, int groupType, int start) {
        // Group, fork and route calls add nothing to the list.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
     */
    public void closeGroup(int routeID) {
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#fork()
     */
    public void fork() {
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#addToFork()
     */
    public void addToFork() {
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int routeID) {
    }

    /**
     * Return the first LPI in the linked list of LPIs.
     * @return the first LPI in the linked list of LPIs
     */
    public LPI getFirst() {
        return first;
    }

}
