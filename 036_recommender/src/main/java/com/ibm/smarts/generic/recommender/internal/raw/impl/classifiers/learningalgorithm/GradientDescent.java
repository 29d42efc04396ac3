package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.learningalgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Minimises a cost with gradient steps whose learning rate grows after each accepted step and
 * halves after each rejected one. Index 0 of every dataset row is not a feature, so theta 0 is
 * never updated and stays 0.0.
 */
public class GradientDescent {

  private List<Double> thetas;
  private int maxIterations;
  private double startLearningRate;
  private IGradientFunc gradient;
  private ICostFunc costFunc;
  private double maxAcceptedLoss;
  private List<List<Double>> dataset;

  private static final double LEARNING_RATE_INCREASE_PERCENTAGE = 0.05;
  private static final double LEARNING_RATE_DECREASE_PERCENTAGE = 0.5;

  public GradientDescent(IGradientFunc func, ICostFunc costFunc, List<List<Double>> dataset,
      double maxAcceptedLoss, double startLearningRate, int maxIterations) {
    // One theta per row column, taken from the first row, so the dataset must not be empty.
    thetas = new ArrayList<>(Collections.nCopies(dataset.get(0).size(), 0.0));
    gradient = func;
    this.dataset = dataset;
    this.costFunc = costFunc;
    this.maxAcceptedLoss = maxAcceptedLoss;
    this.startLearningRate = startLearningRate;
    this.maxIterations = maxIterations;
  }

  private List<Double> calcuateThetas(double learningRate) {

    // The new thetas go into a separate list, so every gradient is computed from the same current
    // thetas.
    List<Double> tempThetas = new ArrayList<>(Collections.nCopies(dataset.get(0).size(), 0.0));
    for (int i = 1; i < thetas.size(); i++) {
      double theta = thetas.get(i) - learningRate * gradient.calc(thetas, dataset, i);
      tempThetas.set(i, theta);

    }

    return tempThetas;
  }

  public List<Double> minimize() {

    boolean converged = false;
    int iterations = 0;
    // Starting at infinity means the first finite candidate cost is always accepted.
    double cost = Double.POSITIVE_INFINITY;
    double learningRate = startLearningRate;
    // Holds the cost of the most recent accepted step; cost goes back to it on rejection.
    double fallbackCost = 0;
    do {
      List<Double> tempThetas = calcuateThetas(learningRate);
      double nCost = costFunc.calc(tempThetas, dataset);

      if (nCost <= cost) // Instead of using a fixed step size, we decide on the learning rate
                         // at each step.
      {
        // Determine the learning rate.
        // If cost was reduced (nCost), then increase learning rate to increase search
        // step.
        // Otherwise, do not take the new step, keep thetas and decrease step size.
        learningRate += learningRate * LEARNING_RATE_INCREASE_PERCENTAGE;
        // Example: rate 0.003 becomes 0.00315 after an accepted step, or 0.0015 after a rejected
        // one.
        fallbackCost = nCost;
        cost = nCost;
        thetas = tempThetas;

      } else {
        learningRate -= learningRate * LEARNING_RATE_DECREASE_PERCENTAGE;
        cost = fallbackCost; // Revert cost.
      }

      iterations++;

      // A do-while, so at least one step runs even if maxIterations is zero or less.
      converged = iterations >= maxIterations || cost <= maxAcceptedLoss;
    } while (converged == false);

    return thetas;
  }

}
