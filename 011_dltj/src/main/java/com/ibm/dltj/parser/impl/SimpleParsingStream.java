package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;

import java.util.LinkedList;

/**
 * Implementation of the <code>ParsingStream</code> interface that creates
 * linked lists of LPI objects that represent the different types of
 * information found while parsing.<p/>
 */
public class SimpleParsingStream implements ParsingStream {

    //
    // fields
    //

    /**
     * First Linguistic Processing Information (LPI) in the list.
     */
    LPI first = new StdLPI();

    /**
     * Current Linguistic Processing Information (LPI) in the list.
     */
    LPI lps = first;

    /**
     * Stack used to create parse trees for grouping.
     */
    LinkedList groupStack = new LinkedList();

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n"; //$NON-NLS-1$
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#reset(com.ibm.dltj.UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer ula) {
        // Starts a fresh chain with a new empty StdLPI as the head sentinel. A chain obtained
        // earlier from getFirst is left intact. The analyzer argument is not used.
        first = new StdLPI();
        lps = first;
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#close()
     */
    public void close() {
        // do nothing
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#createStd(int, int, int,
     *      com.ibm.dltj.GlossCollection)
     */
    public void createStd(int sourceType, int begin, int end, GlossCollection glossCollection) {
        StdLPI std = new StdLPI();
        std.begin = begin;
        std.end = end;
        // The range must be non-empty, so begin 3 with end 3 throws. The check comes before
        // linking, so a rejected entry never joins the list.
        if (begin >= end) {
            throw new IllegalArgumentException(Messages.getString("lpi.start")); //$NON-NLS-1$
        }
        std.glossCollection = glossCollection;

        // Append, then advance the tail; lps always points at the last LPI, which is the sentinel
        // right after a reset.
        lps.next = std;
        lps = std;
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#createUnknown(int, int, int, int)
     */
    public void createUnknown(int sourceType, int begin, int end, int clss) {
        // Unlike createStd, this method makes no range check, so empty or reversed ranges are
        // linked as given.
        UnknownLPI unknown = new UnknownLPI();
        unknown.begin = begin;
        unknown.end = end;
        unknown.clss = clss;
        lps.next = unknown;
        lps = unknown;
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int,
     *      int)
     */
    public void createPunctuation(int sourceType, int begin, int end, int flags) {
        PunctLPI pl = new PunctLPI();
        pl.begin = begin;
        pl.end = end;
        pl.flags = flags;
        lps.next = pl;
        lps = pl;
    }

    public void createBreakpoint(int sourceType, int begin, int end) {
        // Only breakpoints keep sourceType; the other create methods ignore it.
        BreakLPI bl = new BreakLPI(sourceType, begin, end);
        lps.next = bl;
        lps = bl;
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int route, int begin, int end) {
        new GroupLPI();
        return 0;
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
     */
    public void closeGroup(int place) {
        // Do nothing
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#fork()
     */
    public void fork() {
        // Do nothing
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#addToFork()
     */
    public void addToFork() {
        // Do nothing
    }

    /*
     * @see com.ibm.dltj.parser.ParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int startPlace) {
        // Do nothing
    }
    
    /**
     * Returns the sentinel head, not the first created entry. Real entries start at
     * getFirst().next, which is null if nothing was added since the last reset.
     */
    public LPI getFirst() {
        return first;
    }

}
