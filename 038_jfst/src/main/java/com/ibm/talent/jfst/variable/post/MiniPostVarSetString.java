package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.StringVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * MiniPostVarSetString class
 */
public class MiniPostVarSetString extends MiniVSet {

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    /**
     * String value for this assignment
     */
    private String stringValue;

    public MiniPostVarSetString() {
        super();
    }

    public MiniPostVarSetString(MiniVSet op) {
        super(op);
    }

    /**
     * Assigns a fixed string value to the variable.
     * 
     * @param v
     * @param stringValue
     */
    public MiniPostVarSetString(StringVariable v, String stringValue) {
        super();
        this.variable = v;
        this.stringValue = stringValue;

    }

    /**
     * Assigns the string value of a feature of the matched structure to the variable.
     * 
     * @param v
     * @param type Type
     * @param featurename feature to read the value from
     */
    public MiniPostVarSetString(StringVariable v, Type type, Feature featurename) {
        super();
        this.variable = v;
        this.type = type;
        this.feature = featurename;
    }

    /**
     * Null-safe: two null values are equal, and one null against one non-null differs. Runs after
     * MiniVSet's name, type and feature checks, and overloads rather than overrides Object.equals.
     */
    public boolean equals(MiniPostVarSetString op) {
        if (!super.equals(op))
            return false;
        if (stringValue != null && op.stringValue != null && !stringValue.equals(op.stringValue))
            return false;
        if (op.stringValue != null && stringValue == null)
            return false;
        if (stringValue != null && op.stringValue == null)
            return false;
        return true;
    }

    /**
     * Sets the variable either to the fixed value or to the feature value of the structure.
     * 
     * @return the given feature structure
     * @throws FSTRunTimeException
     */
    @Override
    public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor extractor)
            throws FSTRunTimeException {

        // A null feature selects the fixed value, which may itself be null and then clears the
        // variable.
        if (this.feature == null) {
            // direct value assign;
            ((StringVariable) this.variable).setValue(stringValue);
        } else {
            // UIMA returns null for a string feature that was never set, so the variable can end
            // up null on this path too.
            String vval = fs.getStringValue(this.feature);
            ((StringVariable) this.variable).setValue(vval);
        }
        return fs;
    }
}
