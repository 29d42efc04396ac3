package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.FeatureStructure;

/**
 * MiniTest that makes a transition and boolean evaluation "state" in the STIA. This
 * state descends the child feature structure in the CAS.
 */
public class MiniTestDescend extends MiniTest {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    public MiniTestDescend() {
        super();
        testType = tDESCEND;
        // Sets noAdvance as well as descend, unlike MiniTestAscend, which leaves noAdvance false.
        descend = true;
        noAdvance = true;
        return;
    }

    @Override
    public String toStringImage() {
        return (" [op descend];");
    }

    /**
     * Accepts any input, including null, and ignores negated.
     */
    public boolean test(FeatureStructure fs) {
        return true;
    }
}
