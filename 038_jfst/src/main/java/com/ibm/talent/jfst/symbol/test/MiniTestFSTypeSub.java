package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Test if the FeatureStructure is of a Type (or sub-Type) of this Type
 */
public class MiniTestFSTypeSub extends MiniTestFSType {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    /**
     * Constructor for MiniTestFSTypeSub
     *
     * @param searchType
     *            Type on which this fsTypeSub test is based. Any FeatureStructure with this
     *            Type or sub-Type of this Type will pass the test
     */
    public MiniTestFSTypeSub(Type searchType) {
        // Inherits testType 1 from MiniTestFSType.
        super(searchType);
    }

    @Override
    public String toStringImage() {
        return ("[test fsTypeSub is [type: " + (this.uimaType == null ? "null"
                : this.uimaType.getName()) + "]]");
    }

    /**
     * Tests if a given FeatureStructure matches (Type or sub-Type of)
     * the Type of this fsTypeSub Test
     */
    public boolean test(FeatureStructure testFeatureStructure) {

        // Argument order matters: subsumes(uimaType, fsType) holds when the FS type is uimaType or
        // one of its subtypes.
        if (testFeatureStructure.getCAS().getTypeSystem().subsumes(
                this.uimaType, testFeatureStructure.getType())) {
            return !this.negated;
        } else {
            // Equivalent to returning negated.
            return this.negated ^ false;
        }
    }
}
