/*
 * Compares the current value of an integer variable with an integer feature of the matched
 * structure, using the comparison selected by the test type. The feature and the variable are
 * fixed at construction. Each compare call reads the variable's value and the feature value from
 * the given structure, then passes them, variable first, to the inherited compare(int, int). The
 * reversing constructor passes the test type through getReverseTestType once before storing it.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.test.IntegerMiniTest;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.variable.IntVariable;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;

/**
 * IntegerMiniTestVariable class<br/>
 * <br/>
 * Compares the value of an IntegerVariable with a UIMA feature value
 * using the test type of this test.
 * 
 */
public class IntegerMiniTestVariable extends IntegerMiniTest {

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    final private IntVariable intVariable;

    /**
     * Test for Feature <b>sign</b> Variable
     */
    public IntegerMiniTestVariable(Feature uimaFeature, IntVariable intVariable, int testType) {
        super();
        // uimaFeature is an inherited field; it names the feature read from each structure that is
        // tested.
        this.uimaFeature = uimaFeature;
        this.intVariable = intVariable;
        this.testType = testType;
    }

    /**
     * Test for Feature <b>sign</b> Variable, with the test type optionally reversed
     */
    public IntegerMiniTestVariable(Feature uimaFeature, IntVariable intVariable,
            int testType, boolean reverse) {
        this(uimaFeature, intVariable, reverse ? getReverseTestType(testType) : testType);
    }

    @Override
    protected boolean compare(FeatureStructure fs) {
        // The variable's value is the left operand and the feature value the right, so for a
        // non-symmetric test type the order of these two arguments decides the result.
        return compare(this.intVariable.getIntValue(), fs.getIntValue(this.uimaFeature));
    }

    @Override
    public boolean equals(MiniTest mt) {

        if (!super.equals(mt)) {
            return false;
        }

        IntegerMiniTestVariable test = (IntegerMiniTestVariable) mt;

        // Only the variable is compared here, null-safely; any comparison of the feature is left
        // to super.equals.
        if (this.intVariable == null) {
            if (test.intVariable != null) {
                return false;
            }
        } else if (!intVariable.equals(test.intVariable)) {
            return false;
        }

        return true;
    }

    @Override
    public String toStringImage() {

        return createExpressionImage(
                "expr: ([feat: " + (uimaFeature == null ? "null" : this.uimaFeature.getName()) +
                                                                  "])",
                "expr: ([var: " + (intVariable == null ? "null" : this.intVariable.getName()) +
                                                                 "])");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(_toString());
        builder.append(", intVariable");
        builder.append(this.intVariable == null ? "null" : this.intVariable.getName());
        builder.append("]");
        return builder.toString();
    }
}
