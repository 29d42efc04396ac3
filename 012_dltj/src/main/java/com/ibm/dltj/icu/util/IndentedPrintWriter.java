package com.ibm.dltj.icu.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Extends the PrintWriter class to support
 * indentation.
 */
public class IndentedPrintWriter extends PrintWriter
{
    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n"; }

    /**
     * Creates a new indented print writer that writes
     * to an existing writer.
     * 
     * @param writer the writer to pass console output to.
     * @param increment the number of spaces to indent at each call to {@link #incIndent}.
     */
    public
    IndentedPrintWriter(Writer writer,
                        int    increment)
    {
        super(writer);
        _increment = increment;
    }

    /**
     * Writes out a new line, followed
     * by the current indentation level
     * of spaces.
     */
    public void
    println()
    {
        super.println();
        // The spaces are written after the line break, so they indent the following line. Text
        // printed before the first println() is never indented.
        for (int iIndent = _indent; iIndent > 0; iIndent--) {
            print(' ');
        }
    }

    /**
     * Increase the indent level
     */
    public void
    incIndent()
    {
        _indent += _increment;
    }

    /**
     * Decrease the indent level
     */
    public void
    decIndent()
    {
        // There is no lower bound. An unmatched decIndent makes the indent negative, and println()
        // then writes no spaces until the level climbs back above zero.
        _indent -= _increment;
    }

    private final int     _increment;
    private int           _indent = 0;
}
