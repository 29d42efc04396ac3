package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.Variable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

/**
 * MiniPostVarSetVar - Variable Assignment variable = variable <br>
 * 
 */
public class MiniPostVarSetVar extends MiniVSet {

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Ltd. 2006, 2013.\n\n";
    }

    /**
     * Variable value for this assignment
     */
    private Variable source;

    public MiniPostVarSetVar() {
        super();
    }

    public MiniPostVarSetVar(MiniVSet op) {
        super(op);
    }

    /**
     * Assigns the value of the second variable to the first one.
     * 
     * @param v
     * @param source
     */
    public MiniPostVarSetVar(Variable v, Variable source) {
        // Target and source are both typed only as Variable; setValue receives whatever the
        // source's getValue returns.
        super();
        this.variable = v;
        this.source = source;
    }

    /**
     * @param op
     * @return true if equal, false otherwise
     */
    public boolean equals(MiniPostVarSetVar op) {
        // Null-safe on the source: two null sources are equal. The source is compared with
        // Variable.equals, while MiniVSet compares the target by name.
        if (!super.equals(op))
            return false;
        if (source != null && op.source != null && !source.equals(op.source))
            return false;
        if (op.source != null && source == null)
            return false;
        if (source != null && op.source == null)
            return false;
        return true;
    }

    /**
     * Sets the value of the variable to the value of the second variable.
     * 
     * @return the given feature structure
     * @throws FSTRunTimeException
     */
    @Override
    public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor extractor)
            throws FSTRunTimeException {

        // The source is read when post runs, not at construction, so the target gets the value the
        // source holds at that moment.
        this.variable.setValue(source.getValue());

        return fs;
    }
}
