package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Tests if a given FeatureStructure is of a specified Type.
 */
public class MiniTestFSType extends MiniTest4FeatureStructure {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    /**
     * Constructor for MiniTestFSType - Copies the passed Type to the MiniTest4FeatureStructure in
     * uimaType
     *
     * @param type
     *            Used to initialize the SymbolType in this new instance.
     */
    public MiniTestFSType(Type type) {
        super();
        // Only the type is set; uimaFeature stays null.
        this.uimaType = type;
        testType = tTYPE_TEST;
        return;
    }

    @Override
    public String toStringImage() {
        return ("[test fsType is [type: " + (this.uimaType == null ? "null"
                : this.uimaType.getName()) + "]]");
    }

    /**
     * Tests if a given FeatureStructure matches the Type of this MiniTestFSType.
     */
    public boolean test(FeatureStructure testFeatureStructure) {
        // Needs an exact type match, so subtypes fail here; MiniTestFSTypeSub accepts them. A null
        // argument throws NullPointerException.
        return this.negated ^ testFeatureStructure.getType().equals(this.uimaType);
    }
}
