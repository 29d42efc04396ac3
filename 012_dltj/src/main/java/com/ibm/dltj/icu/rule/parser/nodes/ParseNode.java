/*
 * Abstract base for the nodes of a binary parse tree built from rule text. Each node holds
 * optional left and right children, the text it stands for, the scanner's start and end positions
 * for that text, and an integer value. Subclasses report their kind through isType, may override
 * getPrecedence, and write themselves back out as rule syntax through flatten. Text is usually
 * filled by setTextFromCurrent, which stores the reader's scan and next indexes and then slices
 * the rules string between them.
 */
package com.ibm.dltj.icu.rule.parser.nodes;

import com.ibm.dltj.icu.rule.parser.RuleChar;
import com.ibm.dltj.icu.rule.parser.RuleCharReader;

public abstract class ParseNode {

    private ParseNode _leftChild;
    private ParseNode _rightChild;
    private String _text;
    
    /**
     * Position of the start of text, as determined by the scanner.
     */
    private int _firstPos;

    /**
     * Position of the end of text, as determined by the scanner.
     */
    private int _lastPos;
    /**
     * Numeric value built one decimal digit at a time by incValueFromDigit, starting from zero.
     */
    private int _value;
    
    // Node Types
    
    public static final int setRef          = 1; // a [aeiou] reference
    public static final int uset            = 2;
    public static final int varRef          = 3; // a variable reference or var decl

    public static final int lookAhead       = 5;
    public static final int tag             = 6;
    public static final int endMark         = 7;

    public static final int opStart         = 8;
    public static final int opCat           = 9;

    public static final int opOr            = 10;
    public static final int opStar          = 11;
    public static final int opPlus          = 12;
    
    public static final int opQuestion      = 13;
    public static final int opLParen        = 16;
    public static final int tagExtTypeName = 17;
    public static final int tagExtFeatureName = 18;
    public static final int tagExtFeatureValue = 19;

    // Parse Node Precedence Values
    
    public static final int PREC_NONE       = 0;
    /**
     * Values returned by the getPrecedence overrides of the start, left-parenthesis, alternation
     * and concatenation nodes.
     */
    public static final int precStart       = 2;
    public static final int precLParen      = 3;
    public static final int precOpOr        = 4;
    public static final int precOpCat       = 5;

    static public String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
    }
    
    /*package*/ ParseNode() {
        super();
    }

    /**
     * Returns zero for node types without a precedence.
     */
    public int getPrecedence() {
        return PREC_NONE;
    }
    
    public void setLeftHandNode(final ParseNode value) {
        _leftChild = value;
    }

    public ParseNode getLeftHandNode() {
        return _leftChild;
    }

    public void setRightHandNode(final ParseNode value) {
        _rightChild = value;
    }

    public ParseNode getRightHandNode() {
        return _rightChild;
    }

    public void setFirstPos(final int value) {
        _firstPos = value;
    }

    public int getFirstPos() {
        return _firstPos;
    }

    public void setLastPos(final int value) {
        _lastPos = value;
    }
    
    public void setText(final String text) {
        _text = text;
    }
    
    public void setTextFromPositions(final String text) {
        // Start is inclusive and end exclusive: over "$x = abc;" positions 5 and 8 give "abc".
        // Positions out of range, or a start past the end, make substring throw
        // StringIndexOutOfBoundsException.
        _text = new String(text.substring(_firstPos, _lastPos));
    }
    
    public void setTextFromCurrent(final RuleCharReader reader) {
        // Both positions must be stored before slicing, because setTextFromPositions reads them.
        setFirstPos(reader.getScanIndex());
        setLastPos(reader.getNextIndex());
        setTextFromPositions(reader.getRules());
    }

    public String getText() {
        return _text;
    }
    
    public void setValue(final int value) {
        _value = value;
    }
    
    public void incValueFromDigit(final RuleChar rc) {
        int c32 = rc.getChar32();
        // Non-digit characters leave the value unchanged. Digits '4' then '2' take 0 to 4 and then
        // to 42. There is no overflow check, so int arithmetic wraps past Integer.MAX_VALUE.
        if (c32 >= '0' && c32 <= '9') {
            _value = (_value * 10) + (c32 - '0');
        }
    }

    public int getValue() {
        return _value;
    }
    
    abstract public void flatten(final StringBuffer out);

    abstract public String getStatementName();

    /**
     * Operator nodes call this to decide whether to wrap a child in parentheses when flattening.
     * Leaf-like subclasses override it to return false.
     */
    boolean hasChildrenForFlatten() {
        return (_leftChild != null || _rightChild != null);
    }
    
    abstract public boolean isType(final int type);
    
}
