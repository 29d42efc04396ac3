/*
 * Look-ahead node whose flattened form is its stored text, copied verbatim. It never names a
 * statement.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

public class ParseNodeLookAhead extends ParseNode {
    
    static public String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
    
    public void flatten(final StringBuffer out) {
        out.append(getText());
    }

    public String getStatementName() {
        return null;
    }

    public boolean isType(final int type) {
        return (type == ParseNode.lookAhead);
    }

}
