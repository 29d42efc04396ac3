/*
 * Leaf of type tagExtFeatureName. It writes nothing when flattened and never names a statement;
 * its text and value come from the base-class setters.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

/*package*/ class ParseNodeFeatureName extends ParseNode {
    public static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
        
    public ParseNodeFeatureName() {
        super();
    }

    public void flatten(final StringBuffer out) {
        // Do Nothing
    }

    public String getStatementName() {
        return null;
    }

    public boolean isType(final int type) {
        return (type == ParseNode.tagExtFeatureName);
    }

}
