/*
 * Compares the current values of two integer variables, using the comparison selected by the test
 * type. Both arguments are cast to IntVariable at construction. compare reads both values at each
 * call and passes the first variable's value as the left operand to the inherited compare(int,
 * int). The reversing constructor applies getReverseTestType to the test type once before
 * delegating to the main constructor, so the operand order itself never changes.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.test.IntegerMiniTest;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.variable.IntVariable;
import com.ibm.talent.jfst.variable.Variable;

import org.apache.uima.cas.FeatureStructure;

/**
 * IntegerMiniTestTwoVariable class <br>
 * <br>
 * Compares the values of two IntegerVariables using the test type of this test.
 * 
 */
public class IntegerMiniTestTwoVariable extends IntegerMiniTest {

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    /** 1st variable */
    private final IntVariable intVariable1;
    /** 2nd variable */
    private final IntVariable intVariable2;

    /**
     * Test for Variable <b>sign</b> Variable
     */
    public IntegerMiniTestTwoVariable(Variable var1, Variable var2, int testType) {
        super();
        // These casts throw ClassCastException when either argument is not an IntVariable.
        this.intVariable1 = (IntVariable) var1;
        this.intVariable2 = (IntVariable) var2;
        this.testType = testType;
    }

    /**
     * Test for Variable <b>sign</b> Variable, with the test type optionally reversed
     */
    public IntegerMiniTestTwoVariable(Variable var1, Variable var2, int testType,
            boolean reverse) {
        this(var1, var2, reverse ? getReverseTestType(testType) : testType);
    }

    @Override
    protected boolean compare(FeatureStructure fs) {
        // intVariable1 is always the left operand, so swapping the two variables changes the
        // outcome of any non-symmetric test type.
        return compare(this.intVariable1.getIntValue(), this.intVariable2.getIntValue());
    }

    @Override
    public boolean equals(MiniTest mt) {

        if (!super.equals(mt)) {
            return false;
        }

        // This cast throws ClassCastException if super.equals accepts an mt of another class.
        IntegerMiniTestTwoVariable test = (IntegerMiniTestTwoVariable) mt;

        // Each variable is compared null-safely: both null counts as equal, and exactly one null
        // counts as different.
        if (this.intVariable1 == null) {
            if (test.intVariable1 != null) {
                return false;
            }
        } else if (!intVariable1.equals(test.intVariable1)) {
            return false;
        }

        if (this.intVariable2 == null) {
            if (test.intVariable2 != null) {
                return false;
            }
        } else if (!intVariable2.equals(test.intVariable2)) {
            return false;
        }

        return true;
    }

    @Override
    public String toStringImage() {
        return createExpressionImage(
                "expr: ([var: " + (intVariable1 == null ? "null" : intVariable1.getName()) + "])",
                "expr: ([var: " + (intVariable2 == null ? "null" : intVariable2.getName()) + "])");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(_toString());
        // Variable names are printed rather than the variables themselves, and a null variable
        // prints as "null".
        builder.append(", intVariable1");
        builder.append(this.intVariable1 == null ? "null" : this.intVariable1.getName());
        builder.append(", intVariable2");
        builder.append(this.intVariable2 == null ? "null" : this.intVariable2.getName());
        builder.append("]");
        return builder.toString();
    }

}
