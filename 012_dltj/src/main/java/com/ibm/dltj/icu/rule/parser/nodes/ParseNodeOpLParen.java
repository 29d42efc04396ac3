/*
 * Placeholder for an opening parenthesis with precedence 3 (precLParen). It writes nothing when
 * flattened and names no statement.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

/*package*/ class ParseNodeOpLParen extends ParseNode {
    public static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
    
    public ParseNodeOpLParen() {
        super();
    }

    public int getPrecedence() {
        return ParseNode.precLParen;
    }
    
    public void flatten(final StringBuffer out) {
        // Do Nothing
    }

    public String getStatementName() {
        return null;
    }

    public boolean isType(final int type) {
        return (type == ParseNode.opLParen);
    }

}
