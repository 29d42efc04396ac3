/*
 * Leaf that ends an expression. It writes nothing when flattened and names no statement, but
 * carries a flag saying whether it ends a look-ahead.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

public class ParseNodeEndMark extends ParseNode {
    
    private boolean _lookAheadEnd;
    
    static public String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }

    public void setLookAheadEnd(final boolean value) {
        _lookAheadEnd = value;
    }
    
    boolean isLookAheadEnd() {
        return _lookAheadEnd;
    }
    
    public void flatten(final StringBuffer out) {
        // Do Nothing
    }

    public String getStatementName() {
        return null;
    }

    public boolean isType(final int type) {
        return (type == ParseNode.endMark);
    }

}
