/*
 * Start marker with precedence 2 (precStart), the lowest operator precedence defined above
 * PREC_NONE. It writes nothing when flattened and names no statement.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

/*package*/ class ParseNodeOpStart extends ParseNode {
    public static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
        
    public ParseNodeOpStart() {
        super();
    }

    public int getPrecedence() {
        return ParseNode.precStart;
    }
    
    public void flatten(final StringBuffer out) {
        // Do Nothing
    }

    public String getStatementName() {
        return null;
    }

    public boolean isType(final int type) {
        return (type == ParseNode.opStart);
    }

}
