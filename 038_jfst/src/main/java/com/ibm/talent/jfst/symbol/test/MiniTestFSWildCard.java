package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Special sub-type of MiniTestFSType that matches everything.
 */
public class MiniTestFSWildCard extends MiniTestFSType {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    /**
     * Constructor for MiniTestFSWildCard
     *
     * @param searchType
     *            Type on which this fsTypeWildCard test is based. It is allowed to be null, and
     *            will match FeatureStructures of any Type
     */
    public MiniTestFSWildCard(Type searchType) {
        // The type may be null; it is read only by toStringImage.
        super(searchType);
    }

    @Override
    public String toStringImage() {
        return ("[test fsTypeWildCard is [type: " + (this.uimaType == null ? "null"
                : this.uimaType.getName()) + "]]");
    }

    /**
     * Always returns true, matches all FeatureStructures
     */
    public boolean test(FeatureStructure testFeatureStructure) {
        // Ignores negated and the type, so even a negated wildcard accepts everything.
        return true;
    }
}
