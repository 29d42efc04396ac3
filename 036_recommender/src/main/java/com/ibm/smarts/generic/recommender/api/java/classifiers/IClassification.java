package com.ibm.smarts.generic.recommender.api.java.classifiers;

/**
 * One classification result: a class label paired with its probability.
 */
public interface IClassification {

	public String getLabel();

	public double getProbability();
}
