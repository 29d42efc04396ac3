/*
 * Tests whether a named variable is absent or holds a null value. It keeps only the name and the
 * pool, and looks the variable up in the pool on every test call. The result is inverted when the
 * inherited negated flag is set.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.VariablePool;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.variable.Variable;

import org.apache.uima.cas.FeatureStructure;

/**
 * MiniTest object, true if the named variable is missing or has a null value
 * 
 * @see MiniTest
 */
public class MiniTestNullVar extends MiniTest {
    VariablePool variables;
    String varName;

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    public MiniTestNullVar(String varname, VariablePool variables) {
        this.variables = variables;
        this.varName = varname;
        this.testType = 1;
        this.state_set_processible = false;
    }

    @Override
    public boolean equals(MiniTest mt) {

        if (!super.equals(mt)) {
            return false;
        }

        // Beyond super.equals, only the variable name is compared, null-safely; the pool is not
        // compared.
        MiniTestNullVar test = (MiniTestNullVar) mt;

        if (this.varName == null) {
            if (test.varName != null) {
                return false;
            }
        } else if (!varName.equals(test.varName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toStringImage() {
        return createExpressionImage("variable: \"" + varName, "NULL");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(_toString());
        builder.append(", varName=");
        builder.append(this.varName);
        builder.append(", variables=");
        builder.append(this.variables == null ? "null" : this.variables.toString());
        builder.append("]");
        return builder.toString();
    }

    @Override
    public boolean test(FeatureStructure matched) {

        boolean result;

        // A missing pool, a null result from the pool lookup and a variable whose value is null
        // all give true; only a variable with a non-null value gives false.
        if (this.variables == null) {
            result = true;
        } else {
            Variable value = this.variables.get(this.varName);
            if (value == null) {
                result = true;
            } else {
                if (value.getValue() == null) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        // Example: a variable holding a value gives a result of false, and XOR turns that into
        // true when negated is set.
        return this.negated ^ result; // apply NOT if needed
    }
}
