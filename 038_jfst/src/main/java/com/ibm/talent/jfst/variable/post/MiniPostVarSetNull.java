package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * MiniPostVarSetNull class <br>
 * <br>
 * MiniPost operation that sets a feature structure variable to null.<br>
 * 
 */
public class MiniPostVarSetNull extends MiniVSet {

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    /**
     * @param v
     */
    public MiniPostVarSetNull(FeatureStructureVariable v) {
        super();
        this.variable = v;
    }

    /**
     * @param v
     * @param type
     * @param featurename
     */
    public MiniPostVarSetNull(FeatureStructureVariable v, Type type, Feature featurename) {
        // Type and feature take part only in equals; post ignores them and always assigns null,
        // just as with the one-argument constructor.
        this.variable = v;
        this.type = type;
        this.feature = featurename;
    }

    /**
     * Adds no fields, so equality is MiniVSet's: same variable name and the same type and feature
     * instances.
     */
    public boolean equals(MiniPostVarSetNull op) {
        if (!super.equals(op))
            return false;
        return true;
    }

    /**
     * Sets the variable value to null.
     * 
     * @return the given feature structure
     * @throws FSTRunTimeException
     */
    @Override
    public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor extractor)
            throws FSTRunTimeException {

        ((FeatureStructureVariable) this.variable).setValue(null);

        // The structure is returned unchanged; only the variable is affected.
        return fs;
    }
}
