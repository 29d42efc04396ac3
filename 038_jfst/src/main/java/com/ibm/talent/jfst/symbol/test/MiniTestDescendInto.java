package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;

/**
 * MiniTest that makes a transition and boolean evaluation "state" in the STIA. This
 * state descends the child feature structure in the CAS.
 */
public class MiniTestDescendInto extends MiniTestDescend {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    final Feature feature;
    final boolean defaults;

    /**
     * The implicit super() call inherits the descend and noAdvance flags and the testType set by
     * MiniTestDescend. The feature may be null.
     */
    public MiniTestDescendInto(Feature feature, boolean defaults) {
        this.feature = feature;
        this.defaults = defaults;
        return;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());
        // Drops the last character of the inherited string so the extra fields go before the
        // closing bracket appended below.
        result.setLength(result.length() - 1);
        result.append(", feature=");
        result.append((this.feature == null) ? "null" : this.feature.getName());
        result.append(", defaults=");
        result.append(Boolean.toString(this.defaults));
        result.append("]");
        return (result.toString());
    }

    @Override
    public String toStringImage() {
        // Example: a feature named f with defaults false prints "[op descendInfo f:false];". A
        // null feature prints "null" in place of the name.
        StringBuilder result = new StringBuilder("[op descendInfo ");
        result.append((this.feature == null) ? "null" : this.feature.getName());
        result.append(":");
        result.append(Boolean.toString(this.defaults));
        result.append("];");
        return (result.toString());
    }

    /**
     * Getter for the descendInto feature.
     *
     * @return A Feature representing the descendInto feature of the STIA, or
     *         null if no descendInto feature was specified.
     */
    public Feature getDescendInto() {
        // Returns the constructor argument unchanged.
        return this.feature;
    }

    /**
     * Getter for the defaults flag.
     *
     * @return A boolean indicating whether or not the defaults option should be
     *         used.
     */
    public boolean getDefaults() {
        return this.defaults;
    }
}
