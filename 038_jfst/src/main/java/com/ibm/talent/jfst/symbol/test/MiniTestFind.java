package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * MiniTest used to find a symbol in the feature structure
 */
public class MiniTestFind extends MiniTest4FeatureStructure {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2003, 2013.\n\n" ;
    }

    // Value to be tested (a Symbol)
    MSymbol symbolValue;

    /**
     * Full initialization
     * @param type uimaType of feature structure to look at
     * @param feature uimaFeature used to access symbol value
     * @param value value to be tested (a symbol)
     */
    public MiniTestFind(Type type, Feature feature, Object value) {
        super(type, feature);
        // Throws ClassCastException unless value is an MSymbol. A null value is stored, and test
        // then fails with NullPointerException.
        symbolValue = (MSymbol) value;
        return;
    }

    /**
     * When symbolValue is non-null its comparison is returned directly. The casts assume other is
     * a MiniTestFind.
     */
    public boolean equals(MiniTest other) {
        if (!super.equals(other)) {
            return false;
        }
        if (symbolValue == null) {
            if (((MiniTestFind)other).symbolValue != null) {
                return false;
            }
        }
        else {
            return symbolValue.equals(((MiniTestFind)other).symbolValue);
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super._toString());
        result.append(", symbolValue=");
        result.append((symbolValue == null) ? "null ":
              symbolValue.toString());
        result.append("]");
        return (result.toString());
    }

    @Override
    /**
     * Return MiniTestFind in STIA.
     */
    public String toStringImage() {
        StringBuilder result = new StringBuilder("[test find ");
        result.append((uimaFeature == null) ? "null" : uimaFeature.getName());
        result.append(":");
        result.append((symbolValue == null) ? "null " :
            symbolValue.toStringImage());
        result.append("];");
        return (result.toString());
    }

    public boolean test(FeatureStructure testFeatureStructure)
            throws FSTRunTimeException {

        boolean result = false;

        // Search through feature looking for symbol value
        ArrayFS arrayFS = (ArrayFS) testFeatureStructure
                .getFeatureValue(this.uimaFeature);
        int arrayFSsize = arrayFS == null ? 0 : arrayFS.size();

        // Stops at the first element symbolValue accepts. An empty array yields false, or true
        // when negated.
        for (int ii = 0; ii < arrayFSsize; ii++) {
            if (symbolValue.test(arrayFS.get(ii))) {
                result = true; // Symbol found
                break;
            }
        }
        return (this.negated ^ result);
    }
}
