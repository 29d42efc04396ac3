/*
 * PrintWriter that follows each line break with spaces for the current indent, which is raised or
 * lowered in fixed steps.
 */
package com.ibm.dltj.builder.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Extension of PrintWriter that outputs println()'s with an indention
 */
public class IndentedPrintWriter extends PrintWriter {

    private final int _increment;

    private int _indent = 0;

    public IndentedPrintWriter(Writer out, int increment) {
    	
        super(out);
        
        _increment = increment;
    }

    @Override
    public void println() {
    	
        super.println();

        // The spaces follow the break, so an indent change shows only from the next line on; a
        // zero or negative indent prints none.
        for (int i=_indent; i>0; i--)
            print(' ');
    }

    public void incIndent() {
        _indent += _increment;
    }

    public void decIndent() {
        _indent -= _increment;
    }
}
