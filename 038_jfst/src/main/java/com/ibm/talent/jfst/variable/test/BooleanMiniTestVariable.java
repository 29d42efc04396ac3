/*
 * Compares a boolean feature of the matched structure with the current value of a boolean
 * variable, with the result inverted when negated is set. The feature and the variable are fixed
 * at construction, and the variable's value is read again on each test call.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.MiniTest4FeatureStructure;
import com.ibm.talent.jfst.variable.BooleanVariable;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;

/**
 * BooleanMiniTestVariable class <br>
 * <p>
 * Test will be true, if: <br>
 * UimaFeature == variable
 * 
 */
public class BooleanMiniTestVariable extends MiniTest4FeatureStructure {

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    /** variable */
    private final BooleanVariable value;

    /**
     * Test for UimaFeature == _value
     */
    public BooleanMiniTestVariable(Feature uimaFeature, BooleanVariable value) {
        super();
        // uimaFeature is an inherited field; it names the feature read from each structure that is
        // tested.
        this.uimaFeature = uimaFeature;
        this.value = value;
        this.testType = tEQUAL;
        this.state_set_processible = false;
    }

    @Override
    public String toStringImage() {
        return createExpressionImage("expr: ([feat: " + (uimaFeature == null ? "null" :
                                     uimaFeature.getName()) + "])",
                "expr: ([var: " + value.getName() + "])");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(_toString());
        builder.append(", value=");
        builder.append(this.value);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public boolean equals(MiniTest mt) {

        if (!super.equals(mt)) {
            return false;
        }

        BooleanMiniTestVariable test = (BooleanMiniTestVariable) mt;

        // Only the variable is compared here; any comparison of the feature is left to
        // super.equals.
        if (!this.value.equals(test.value)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean test(FeatureStructure fs) {
        // Example: a feature value of false and a variable value of false are equal, so the test
        // returns true, and XOR turns that into false when negated is set.
        return negated ^ (fs.getBooleanValue(this.uimaFeature) == this.value.getBooleanValue());
    }
}
