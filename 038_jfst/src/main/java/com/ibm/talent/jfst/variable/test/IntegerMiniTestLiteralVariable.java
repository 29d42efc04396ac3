/*
 * Compares an integer literal with the current value of an integer variable, using the comparison
 * selected by the test type. The literal and the variable are fixed at construction, and the
 * variable's value is read each time compare runs. The inherited compare(int, int) does the
 * comparison, with the literal as the first operand. The four-argument constructor can first pass
 * the test type through getReverseTestType before storing it.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.test.IntegerMiniTest;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.variable.IntVariable;

import org.apache.uima.cas.FeatureStructure;

/**
 * IntegerMiniTestLiteralVariable class<br/>
 * <br/>
 * Compares an integer literal with the value of an IntegerVariable
 * using the test type of this test.
 * 
 */
public class IntegerMiniTestLiteralVariable extends IntegerMiniTest {

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    /** variable */
    private final IntVariable intVariable;
    /** 1st value for comparison */
    private final int literalInt;

    /**
     * Test for literal <b>sign</b> Variable
     */
    public IntegerMiniTestLiteralVariable(IntVariable intVariable, int literalInt, int testType) {
        super();

        this.intVariable = intVariable;
        this.literalInt = literalInt;
        this.testType = testType;
    }

    /**
     * Test for literal <b>sign</b> Variable, with the test type optionally reversed
     */
    public IntegerMiniTestLiteralVariable(IntVariable intVariable, int literalInt,
            int testType, boolean reverse) {
        // When reverse is false the test type is stored unchanged; any reversal happens once,
        // here, and not at compare time.
        this(intVariable, literalInt, reverse ? getReverseTestType(testType) : testType);
    }

    @Override
    protected boolean compare(FeatureStructure fs) {
        // The literal is always the left operand and the variable's value the right, so operand
        // order decides the result for any non-symmetric test type.
        return compare(this.literalInt, this.intVariable.getIntValue());
    }

    @Override
    public boolean equals(MiniTest mt) {

        if (!super.equals(mt)) {
            return false;
        }

        IntegerMiniTestLiteralVariable test = (IntegerMiniTestLiteralVariable) mt;
        // The variable is compared null-safely: two null variables count as equal, while a null
        // and a non-null one do not.
        if (this.intVariable == null) {
            if (test.intVariable != null) {
                return false;
            }
        } else if (!intVariable.equals(test.intVariable)) {
            return false;
        }

        if (this.literalInt != test.literalInt) {
            return false;
        }

        return true;
    }

    @Override
    public String toStringImage() {
        return createExpressionImage("expr: ([Lit: " + literalInt + "])",
                "expr: ([var: " + (intVariable == null ? "null" : this.intVariable.getName()) + "])");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(_toString());
        // Label and value are appended with no separator, so a literal of 5 prints as ",
        // literalInt5".
        builder.append(", literalInt");
        builder.append(this.literalInt);
        builder.append(", intVariable");
        builder.append(this.intVariable == null ? "null" : this.intVariable.getName());
        builder.append("]");
        return builder.toString();
    }
}
