package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.IntVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * MiniPostVarSetInt class
 */
public class MiniPostVarSetInt extends MiniVSet {

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    /**
     * Integer value for this assignment
     */
    private int intValue;

    public MiniPostVarSetInt() {
        super();
    }

    public MiniPostVarSetInt(MiniVSet op) {
        super(op);
    }

    /**
     * Assigns a fixed integer value to the variable.
     * 
     * @param v
     * @param intValue
     */
    public MiniPostVarSetInt(IntVariable v, int intValue) {
        super();
        this.variable = v;
        this.intValue = intValue;

    }

    /**
     * Assigns the integer value of a feature of the matched structure to the variable.
     * 
     * @param v
     * @param type Type
     * @param featurename feature to read the value from
     */
    public MiniPostVarSetInt(IntVariable v, Type type, Feature featurename) {
        super();
        this.variable = v;
        this.type = type;
        this.feature = featurename;
    }

    /**
     * Overloads Object.equals rather than overriding it, so it runs only when the argument's
     * static type is MiniPostVarSetInt. Variable name, type and feature are checked first in
     * MiniVSet, then the fixed value.
     */
    public boolean equals(MiniPostVarSetInt op) {
        if (!super.equals(op))
            return false;
        if (this.intValue != op.intValue) {
            return false;
        }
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
        // A null feature selects the fixed value; with the no-argument constructor that value is
        // still 0.
        if (this.feature == null) {
            // direct value assign;
            ((IntVariable) this.variable).setValue(intValue);
        } else {
            // Read from the matched structure each time post runs, so every match assigns its own
            // feature value.
            int vval = fs.getIntValue(this.feature);
            ((IntVariable) this.variable).setValue(vval);
        }
        return fs;
    }
}
