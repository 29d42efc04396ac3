/*
 * Set-reference leaf whose flattened form is its own text. It never names a statement.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

/*package*/ class ParseNodeSetRef extends ParseNode {
    public static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
        
    public ParseNodeSetRef() {
        super();
    }

    public void flatten(final StringBuffer out) {
        out.append(getText());
    }

    /**
     * Returns false even when children are set, so an enclosing operator never parenthesizes this
     * node.
     */
    boolean hasChildrenForFlatten() {
        return false;
    }
    
    public String getStatementName() {
        return null;
    }

    public boolean isType(final int type) {
        return (type == ParseNode.setRef);
    }

}
