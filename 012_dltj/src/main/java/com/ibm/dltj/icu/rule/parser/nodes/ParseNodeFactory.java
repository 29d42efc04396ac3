/*
 * Turns the integer type codes declared in ParseNode into fresh instances of the matching
 * subclass. This lets code outside the package create node kinds whose classes are
 * package-private.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

public class ParseNodeFactory {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }

    /**
     * No external construction is allowed.
     */
    private ParseNodeFactory() {
        // Empty Body
    }
    
    /**
     * Parse nodes for known types.
     * 
     * Unknown node types return NULL.
     * 
     * @param type The node type.
     * 
     * @return The new node, or NULL if the type is unknown.
     */
    public static ParseNode newNode(final int type) {
        // Any code without a case leaves this null, and null is returned. That covers 4, 14, 15
        // and every value below 1 or above 19.
        ParseNode retVal = null;
        // Each case builds a new node with default fields: null children, null text, zero
        // positions and a zero value. The caller must set text, positions and children afterwards.
        switch (type) {
            case ParseNode.setRef:
                retVal = new ParseNodeSetRef();
                break;
                
            case ParseNode.uset:
                retVal = new ParseNodeUSet();
                break;
                
            case ParseNode.varRef:
                retVal = new ParseNodeVarRef();
                break;
                
            case ParseNode.lookAhead:
                retVal = new ParseNodeLookAhead();
                break;
                
            case ParseNode.tag:
                retVal = new ParseNodeTag();
                break;
                
            case ParseNode.endMark:
                retVal = new ParseNodeEndMark();
                break;
                
            case ParseNode.opStart:
                retVal = new ParseNodeOpStart();
                break;
                
            case ParseNode.opCat:
                retVal = new ParseNodeOpCat();
                break;
                
            case ParseNode.opOr:
                retVal= new ParseNodeOpOr();
                break;
                
            case ParseNode.opStar:
                retVal= new ParseNodeOpStar();
                break;
                
            case ParseNode.opPlus:
                retVal= new ParseNodeOpPlus();
                break;
                
            case ParseNode.opQuestion: 
                retVal= new ParseNodeOpQuestion();
                break;
                
            case ParseNode.opLParen:
                retVal= new ParseNodeOpLParen();
                break;
                
            // The three tag-extension codes, 17 to 19, map to leaves that flatten to nothing and
            // name no statement.
            case ParseNode.tagExtTypeName: 
                retVal= new ParseNodeTypeName();
                break;
                
            case ParseNode.tagExtFeatureName:
                retVal= new ParseNodeFeatureName();
                break;
                
            case ParseNode.tagExtFeatureValue:
                retVal= new ParseNodeFeatureValue();
                break;
        }
        
        return retVal;
    }

}
