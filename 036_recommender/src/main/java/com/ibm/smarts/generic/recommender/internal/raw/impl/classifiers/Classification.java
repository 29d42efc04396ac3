/*
 * Immutable result pair of one predicted class label and its score, exposed through
 * IClassification; getProbability returns the constructor's score unchanged, with no range check.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers;

import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassification;

public class Classification implements IClassification{

    private String label;
    private double score;


    public Classification(String label, double score) {
        this.label = label;
        this.score = score;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public double getProbability() {
        return this.score;
    }
}
