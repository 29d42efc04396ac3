/*
 * Binary alternation node. Flatten writes the left operand, " | ", then the right operand, and the
 * statement-name search tries the left subtree before the right.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

/*package*/ class ParseNodeOpOr extends ParseNode {
    public static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
        
    public ParseNodeOpOr() {
        super();
    }

    public int getPrecedence() {
        return ParseNode.precOpOr;
    }
    
    /**
     * A child that has children of its own is wrapped in parentheses. For example, a concatenation
     * of a and b on the left with leaf c on the right gives "(a b) | c". The separator is written
     * even when a child is missing.
     */
    public void flatten(final StringBuffer out) {
        final ParseNode child = getLeftHandNode();
        if (child != null) {
            if (child.hasChildrenForFlatten()) {
                out.append('(');
            }
            child.flatten(out);
            if (child.hasChildrenForFlatten()) {
                out.append(')');
            }
        }

        out.append(" | ");

        final ParseNode rchild = getRightHandNode();
        if (rchild != null) {
            if (rchild.hasChildrenForFlatten()) {
                out.append('(');
            }
            rchild.flatten(out);
            if (rchild.hasChildrenForFlatten()) {
                out.append(')');
            }
        }
    }
    
    /**
     * Returns the first non-null name found, searching the left before the right. It returns null
     * when neither side has a name.
     */
    public String getStatementName() {
        String retVal = null;
        final ParseNode childL = getLeftHandNode();
        if (childL != null) {
            retVal = childL.getStatementName();
        }
        if (retVal == null) {
            final ParseNode childR = getRightHandNode();
            if (childR != null) {
                retVal = childR.getStatementName();
            }
        }
        return retVal;
    }
    
    public boolean isType(final int type) {
        return (type == ParseNode.opOr);
    }

}
