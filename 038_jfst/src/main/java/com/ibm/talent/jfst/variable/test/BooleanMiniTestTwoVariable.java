/*
 * Checks whether two boolean variables currently hold the same value, with the result inverted
 * when the inherited negated flag is set. The constructor sets the test type to equality and
 * stores both variables. test reads their values each time it runs, so the result follows any
 * later reassignment of either variable.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.variable.BooleanVariable;
import com.ibm.talent.jfst.variable.Variable;

import org.apache.uima.cas.FeatureStructure;

/**
 * BooleanMiniTestTwoVariable class <br>
 * <p>
 * Test will be true, if: <br>
 * variable1 == variable2
 * 
 */
public class BooleanMiniTestTwoVariable extends MiniTest {
    /** variable 1 */
    private BooleanVariable var1;
    /** variable 2 */
    private BooleanVariable var2;

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    /**
     * Test for BooleanVariable == BooleanVariable
     */
    public BooleanMiniTestTwoVariable(Variable var1, Variable var2) {
        // Both casts throw ClassCastException if either argument is not a BooleanVariable, so only
        // boolean variables may be passed in.
        this.var1 = (BooleanVariable) var1;
        this.var2 = (BooleanVariable) var2;
        this.testType = tEQUAL;
        this.state_set_processible = false;
    }

    @Override
    public String toStringImage() {
        return createExpressionImage("expr: ([var: " + this.var1.getName() + "])",
                "expr: ([var: " + this.var2.getName() + "])");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(_toString());
        builder.append(", var1=");
        builder.append(this.var1);
        builder.append(", var2=");
        builder.append(this.var2);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public boolean equals(MiniTest mt) {

        if (!super.equals(mt)) {
            return false;
        }

        // This cast throws ClassCastException if super.equals accepts an mt of another class.
        BooleanMiniTestTwoVariable test = (BooleanMiniTestTwoVariable) mt;

        if (!this.var1.equals(test.var1)) {
            return false;
        }
        if (!this.var2.equals(test.var2))
            return false;

        return true;
    }

    /**
     * Compare first value to second
     * 
     * @return true, if: var1 == var2;
     */
    @Override
    public boolean test(FeatureStructure fs) {
        // XOR applies the negation: with both values true, the result is true when negated is
        // false and false when negated is true.
        return negated ^ (this.var1.getBooleanValue() == this.var2.getBooleanValue());
    }
}
