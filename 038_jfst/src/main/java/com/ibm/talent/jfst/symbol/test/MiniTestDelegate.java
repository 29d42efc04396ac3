/*
 * A MiniTest that marks a delegate step and accepts every FeatureStructure. Its constructor sets
 * testType to tDELEGATE and raises the inherited delegate flag, and test always returns true. The
 * stored symbol name only affects equality and the image string.
 */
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

    private final String symbolName;

    public MiniTestDelegate(String symbolName) {
        super();
        testType = tDELEGATE;
        delegate = true;
        this.symbolName = symbolName;
        return;
    }

    public boolean equals(MiniTest other) {
        if (!super.equals(other)) {
            return false;
        }
        String otherName = ((MiniTestDelegate) other).symbolName;
        // Two null names count as equal, and a null name never equals a non-null one.
        return (this.symbolName == null) ? otherName == null : this.symbolName.equals(otherName);
    }

    @Override
    public String toStringImage() {
        return ("[op delegate " + symbolName + "];");
    }

    public boolean test(FeatureStructure fs) {
        return true;
    }
}
