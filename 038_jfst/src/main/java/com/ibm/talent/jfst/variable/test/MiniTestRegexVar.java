package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.VariablePool;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.SymbolCompileException;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.variable.StringVariable;
import com.ibm.talent.jfst.variable.Variable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * MiniTestRegexVar class<br>
 * checks a string variable value which should match a REGEX pattern
 * 
 */
public class MiniTestRegexVar extends MiniTest {
    /** variable, which contains value to check */
    private final StringVariable value;
    /** regex pattern to apply to variable value */
    private final String stringPattern;
    private final Pattern p;

    /** set of variables to save regex group values */
    private final VariablePool variables;
    private final Type stringType;

    protected static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    /**
     * Test for a regex match on the variable value
     * 
     * @param value A variable, we will take value from
     * @param stringPattern The regular expression
     * @param variables The variable list, we need for capturing matched groups.
     * @param stringType type used for the group variables
     */
    public MiniTestRegexVar(Variable value, String stringPattern, VariablePool variables,
            Type stringType) {
        super();
        this.testType = tMATCH;
        this.value = (StringVariable) value;

        this.stringPattern = stringPattern;

        this.variables = variables;
        // Compiled once here; an invalid pattern throws PatternSyntaxException from the
        // constructor, not from test.
        this.p = Pattern.compile(this.stringPattern);
        this.stringType = stringType;
        // Counts open parentheses in the pattern text; pop uses this count.
        this.numRegexGroups = countOpenParens(this.stringPattern);

        this.state_set_processible = false;
    }

    @Override
    public boolean equals(MiniTest mt) {

        if (!super.equals(mt)) {
            return false;
        }

        MiniTestRegexVar test = (MiniTestRegexVar) mt;
        if (this.stringPattern == null) {
            if (test.stringPattern != null) {
                return false;
            }
        } else if (!stringPattern.equals(test.stringPattern)) {
            return false;
        }

        if (this.value == null) {
            if (test.value != null) {
                return false;
            }
        } else if (!value.equals(test.value)) {
            return false;
        }

        return true;
    }

    @Override
    public String toStringImage() {
        return createExpressionImage("regex [expr: ([var: " + (this.value == null ? "null" :
                                     this.value.getName()) + "])", "[qstr: " + this.stringPattern +
                                                                  "]]");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(_toString());
        builder.append(", value=");
        builder.append(this.value);

        builder.append(", stringPattern=");
        builder.append(this.stringPattern);

        builder.append(", variables=");
        builder.append(this.variables == null ? "null" : this.variables.toString());

        builder.append("]");
        return builder.toString();
    }

    @Override
    public void pop() {
        // Pops one variable per counted group, named "$1" up to "$" + count.
        if (getNumRegexGroups() > 0)
            for (int i = 1; i <= getNumRegexGroups(); i++) {
                this.variables.get("$" + i).pop();
            }
    }

    /**
     * @see com.ibm.talent.jfst.symbol.test.MiniTest#test(FeatureStructure)
     * @see java.util.regex.Pattern
     */
    @Override
    public boolean test(FeatureStructure matched) throws FSTRunTimeException {

        // apply pattern to value
        Matcher m = p.matcher(this.value.getStringValue());
        // find searches anywhere in the value; a whole-string match is not required. Example: "b+"
        // is found in "abbc".
        if (!m.find()) {
            // Equals plain negated: no match gives true only for a negated test.
            return this.negated ^ false; // apply NOT, false otherwise
        }

        // Groups are saved on every successful find, even when negated, so a negated test that
        // returns false still overwrites "$1" onward.
        if (m.groupCount() > 0) {
            // save captured groups
            for (int i = 1; i <= m.groupCount(); i++) {
                // Group i goes to "$" + i starting at "$1"; group 0, the whole match, is not
                // stored.
                String varName = "$" + i;
                Variable groupVariable = null;
                try {
                    // Compile-time lookup errors are rethrown as FSTRunTimeException, the only
                    // exception test declares.
                    groupVariable = this.variables.get(varName, stringType);
                } catch (SymbolCompileException e) {
                    throw new FSTRunTimeException(e);
                }
                // m.group(i) is null for a group that did not take part in the match, so that
                // variable is set to null.
                groupVariable.setValue(m.group(i));
            }
            // Same result as negated ^ true.
            if (negated) {
                return false;
            }
            return true;
        }
        return negated ^ true; // match found, negation needed or not
    }

}
