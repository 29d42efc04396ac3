package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.MSymbol;

import java.util.ArrayList;

import org.apache.uima.cas.FeatureStructure;

/**
 * MiniTest that checks for an empty string.
 */
public class MiniTestEmpty extends MSymbol {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    public MiniTestEmpty() {
        // Starts with a new empty list of MiniTests.
        this(new ArrayList<MiniTest>());
        return;
    }

    /**
     * Constructor that takes an ArrayList of MiniTests.
     *
     * @param miniTests
     *          An ArrayList of MiniTests used to populate this MSymbol.
     */
    public MiniTestEmpty(ArrayList<MiniTest> miniTests) {
        super(miniTests);

        // Set after super(), so these flags override whatever the MSymbol constructor set.
        // noAdvance keeps the input position from moving.
        this.noAdvance = true;
        this.empty = true;

        return;
    }

    @Override
    public String toStringImage() {
        return ("<empty>");
    }

    /**
     * Does nothing, always succeeds.
     *
     * @param testFeatureStructure
     *          Ignored.
     * @return true
     */
    public boolean test(FeatureStructure testFeatureStructure) {
        // Consumes nothing, ignores negated and accepts null.
        return true;
    }
}
