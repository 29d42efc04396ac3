/*
 * Tag leaf. When flattened it writes its numeric value in braces, so value 42 gives "{42}".
 */
package com.ibm.dltj.icu.rule.parser.nodes;

/*package*/ class ParseNodeTag extends ParseNode {
    
    public static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }

    public ParseNodeTag() {
        super();
    }

    boolean hasChildrenForFlatten() {
        return false;
    }
    
    public void flatten(final StringBuffer out) {
        out.append('{').append(getValue()).append('}');
    }

    public String getStatementName() {
        // The name is '{' followed by the text, with no closing brace. It uses the text, not the
        // value that flatten writes.
        return new StringBuffer().append('{').append(getText()).toString();
    }

    public boolean isType(final int type) {
        return (type == ParseNode.tag);
    }

}
