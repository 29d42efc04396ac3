/*
 * Gives the partial derivative of the cost for the one parameter at targetIndex; gradient descent
 * calls it for each index from 1 upward.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.learningalgorithm;

import java.io.Serializable;
import java.util.List;

public interface IGradientFunc extends Serializable {

  public double calc(List<Double> thetas, List<List<Double>> dataset, int targetIndex);

}
