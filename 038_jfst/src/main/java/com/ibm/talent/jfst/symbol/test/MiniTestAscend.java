package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.FeatureStructure;

/**
 * MiniTest that makes a transition and boolean evaluation "state" in the STIA. This
 * state ascends.
 */
public class MiniTestAscend extends MiniTest {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    /**
     * Default constructor.
     */
    public MiniTestAscend() {
        super();
        // Sets the ascend flag and leaves noAdvance false, which MiniTestDescend sets to true.
        testType = tASCEND;
        ascend = true;
        noAdvance = false;
        return;
    }

    @Override
    public String toStringImage() {
        return ("[op ascend ];");
    }

    /**
     * Accepts any input, including null, and ignores negated.
     */
    public boolean test(FeatureStructure fs) {
        return true;
    }
}
