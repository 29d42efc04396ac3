/*
 * Scores a parameter list against a dataset; gradient descent keeps a step only when this score
 * does not rise.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.learningalgorithm;

import java.util.List;

public interface ICostFunc {

  public double calc(List<Double> thetas, List<List<Double>> dataset);

}
