package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.FeatureStructure;

/**
 * MiniTest that makes a transition and boolean evaluation "state" in the STIA. This
 * state pauses without advancing.
 */
public class MiniTestPause extends MiniTest {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    public MiniTestPause() {
        super();
        // Sets noAdvance without ascend or descend, so the state holds its position.
        testType = tPAUSE;
        noAdvance = true;
        return;
    }

    @Override
    public String toStringImage() {
        return ("[op pause];");
    }

    /**
     * Accepts any input, including null, and ignores negated.
     */
    public boolean test(FeatureStructure fs) {
        return true;
    }
}
