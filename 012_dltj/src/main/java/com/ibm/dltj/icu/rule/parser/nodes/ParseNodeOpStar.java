/*
 * Postfix zero-or-more node that uses only its left child. Flatten writes that child,
 * parenthesized when it has children, followed by '*'.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

/*package*/ class ParseNodeOpStar extends ParseNode {
    public static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
        
    public ParseNodeOpStar() {
        super();
    }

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

        // The '*' is appended even when no child is set, giving a bare "*".
        out.append('*');
    }

    /**
     * The name comes from the left child alone; any right child is ignored.
     */
    public String getStatementName() {
        String retVal = null;
        final ParseNode child = getLeftHandNode();
        if (child != null) {
            retVal = child.getStatementName();
        }
        return retVal;
    }

    public boolean isType(final int type) {
        return (type == ParseNode.opStar);
    }

}
