/*
 * Matches a feature structure when two of its own boolean features hold the same value, with EQUAL
 * set as the test type by the constructor.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class BooleanMiniTestBooleanFeat extends MiniTest4FeatureStructure {
    /**
     * Second boolean feature, read in test from the same structure as the target feature.
     */
    private final Feature value;

    @SuppressWarnings("unused")
    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
    }

    public BooleanMiniTestBooleanFeat(final Type type, final Feature feature, final Feature value) {
        super(type, feature);
        this.value = value;
        testType = tEQUAL;
    }

    @Override
    public boolean equals(final MiniTest miniTest) {
        if (!super.equals(miniTest)) return false;
        // Features are compared by identity, so two tests are equal only when both hold the very
        // same Feature object or both hold null.
        if (value == null && ((BooleanMiniTestBooleanFeat) miniTest).value != null) return false;
        if (value != ((BooleanMiniTestBooleanFeat) miniTest).value) return false;
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(super._toString());
        sb.append(", value=");
        sb.append(value == null ? "null " : value.getName());
        sb.append("]");
        return sb.toString();
    }

    @Override
    public String toStringImage() {
        final String target = "expr: ([feat: " +
                              (uimaFeature == null ? "null" : uimaFeature.getName()) +
                              "])";
        // The compared value is rendered as a feature expression rather than a literal, e.g. [test
        // equal [expr: ([feat: a])] [expr: ([feat: b])]];
        final String val = "expr: ([feat: " +
                           (value == null ? "null" : value.getName()) +
                           "])";
        return createExpressionImage(target, val);
    }

    @Override
    public boolean test(final FeatureStructure fs) {
        final boolean uimaBoolean = fs.getBooleanValue(uimaFeature);
        final boolean uimaValue = fs.getBooleanValue(value);
        // Negation flips the outcome, so a negated test matches when exactly one of the two
        // features is true.
        if (negated) return uimaBoolean != uimaValue;
        return uimaBoolean == uimaValue;
    }

}
