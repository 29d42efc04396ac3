package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.FeatureStructure;

/**
 * MiniTest that makes a transition and boolean evaluation "state" in the STIA. This
 * state delegates.
 */
public class MiniTestDelegate extends MiniTest {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    public MiniTestDelegate() {
        super();
        // Sets only the delegate flag; noAdvance keeps the value set by the superclass
        // constructor.
        testType = tDELEGATE;
        delegate = true;
        return;
    }

    @Override
    public String toStringImage() {
        return ("[op delegate];");
    }

    /**
     * Accepts any input, including null, and ignores negated.
     */
    public boolean test(FeatureStructure fs) {
        return true;
    }
}
