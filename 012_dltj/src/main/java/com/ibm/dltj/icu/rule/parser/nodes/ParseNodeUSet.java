/*
 * Leaf that holds a UnicodeSet separately from any text. Flatten writes nothing and it names no
 * statement, so the set is reachable only through getInputSet.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

import com.ibm.icu.text.UnicodeSet;

public class ParseNodeUSet extends ParseNode {
    
    private UnicodeSet _inputSet;
    
    static public String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
  
    public void setInputSet(final UnicodeSet which) {
        _inputSet = which;
    }
    
    public UnicodeSet getInputSet() {
        return _inputSet;
    }
    
    public void flatten(final StringBuffer out) {
        // Do Nothing
    }

    public String getStatementName() {
        return null;
    }

    public boolean isType(final int type) {
        return (type == ParseNode.uset);
    }

}
