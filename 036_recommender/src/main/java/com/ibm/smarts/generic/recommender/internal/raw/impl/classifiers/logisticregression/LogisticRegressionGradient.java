/*
 * For one parameter, sums over all rows the sigmoid output minus the label at index 0, times the
 * row's value at targetIndex, without dividing by the row count. The step size therefore grows
 * with dataset size.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.learningalgorithm.IGradientFunc;

import java.util.List;

public class LogisticRegressionGradient implements IGradientFunc {

  private static final long serialVersionUID = 1110733621782390808L;

  @Override
  public double calc(List<Double> thetas, List<List<Double>> dataset, int targetIndex) {

    double result = 0;

    for (List<Double> row : dataset) {

      double y = row.get(0); // Label (answer from the data side)

      double thetaX = 0;
      for (int i = 1; i < row.size(); i++) {

        thetaX += thetas.get(i) * row.get(i);
      }

      double hX = 1 / (1 + Math.exp(-thetaX));

      // For example, hX 0.8, y 1 and a feature value of 2 add -0.4.
      result += ((hX - y) * row.get(targetIndex));

    }

    return result;
  }

}
