package com.ibm.dltj.parser.impl;

/**
 * Base class for the linguistic processing information stream.
 * This stream contains the information produced from an analyzer
 * and allows the application to use a number of consuming
 * interfaces to process that information.
 *
 * @see StdLPI
 * @see PunctLPI
 */
abstract public class LPI {
    /** Value identifying this type: 0 means that it is an abstract(or
     * unknown) type, i.e. not set
     */
    public static final int type = 0;

    /*package visible*/
    
    /** Range, in source string, covered by this LPI: "begin"
     * inclusive, "end" exclusive
     */
    int begin;
    /**
     * Package visible: SimpleParsingStream assigns both directly after using the no-argument
     * constructors. A range with begin equal to end, as in BreakLPI, covers no text.
     */
    int end;

    /** Reference to next LPI in list */ 
    public LPI next;
    
    /** Copyright statement. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    }

    /** Fetch the type of LPI */
    abstract public int getType();

    /** Fetch the index of the beginning of the source text covered by
     * this stream entry.
     */
    public final int getBegin() {
        return begin;
    }

    /** Fetch the index of the end of the source text covered by this
     * stream entry.
     * @see #getBegin()
     */
    public final int getEnd() {
        return end;
    }
}
