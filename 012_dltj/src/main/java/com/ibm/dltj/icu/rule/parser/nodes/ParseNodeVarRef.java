/*
 * Variable node used for both references and declarations; the _assignment flag chooses between
 * the two forms.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

public class ParseNodeVarRef extends ParseNode {
    
    private boolean _assignment;
    
    public static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }

    public void setAssignment(final boolean value) {
        _assignment = value;
    }
    
    /**
     * For a declaration the name is "$" plus the text, so text "x" gives "$x". Otherwise the name
     * comes from the left child, or is null when there is none.
     */
    public String getStatementName() {
        String retVal = null;
        if (_assignment) {
            retVal = new StringBuffer().append('$').append(getText()).toString();
        } else {
            ParseNode child = getLeftHandNode();
            if (child != null) {
                retVal = child.getStatementName();
            }
        }
        return retVal;
    }

    /**
     * Always writes "$" and the text. A declaration adds " = " and the flattened left child, so
     * text "x" over a set-reference child with text "[abc]" gives "$x = [abc]".
     */
    public void flatten(final StringBuffer out) {
        out.append('$').append(getText());
        if (_assignment) {
            out.append(" = ");
            ParseNode child = getLeftHandNode();
            if (child != null) {
                child.flatten(out);
            }
        }
    }
    
    /**
     * Returns false, so enclosing operators never wrap this node in parentheses, even when it is a
     * declaration with a child.
     */
    boolean hasChildrenForFlatten() {
        return false;
    }
    
    public boolean isType(final int type) {
        return (type == ParseNode.varRef);
    }

}
