/*
 * Binary logistic-regression model for one class, built either from a DatasetManager's rows and
 * trained by gradient descent, or from an already fitted theta list. Each row keeps its 0/1 label
 * at index 0 and its features from index 1, so scoring and cost both skip index 0. Predictions
 * always carry label "1" with the sigmoid probability.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression;

import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassification;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.Classification;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.DatasetManager;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.learningalgorithm.GradientDescent;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.learningalgorithm.ICostFunc;

import java.util.List;
import java.util.stream.Collectors;

public class LogisticRegressionClassifier implements ITrainable {

  private static final String ONE_CLS = "1";
  private List<List<Double>> dataset;
  private List<Double> model;
  private static final int GRADIENT_DESCENT_MAX_ITER = 1000;
  private static final double GRADIENT_DESCENT_LEARNING_RATE = 0.003;
  /**
   * The cost is a mean of squares and is never negative, so descent stops before
   * GRADIENT_DESCENT_MAX_ITER steps only if every row is predicted exactly.
   */
  private static final double MAX_ACCEPTED_LOSS = 0.0;

  public LogisticRegressionClassifier(DatasetManager mgr) {
    dataset = mgr.getDataset();
  }

  /**
   * Used when restoring a serialized model; dataset stays null here, so such an instance can score
   * but not train.
   */
  public LogisticRegressionClassifier(List<Double> model) {
    this.model = model;
  }

  private void buildModel() {

    GradientDescent algorithm =
        new GradientDescent(new LogisticRegressionGradient(), new LogisticRegressionCostFunction(),
            dataset, MAX_ACCEPTED_LOSS, GRADIENT_DESCENT_LEARNING_RATE, GRADIENT_DESCENT_MAX_ITER);
    model = algorithm.minimize();
  }

  @Override
  public void train() {
    buildModel();
  }

  private double calculateProbability(List<Double> thetas, List<Double> vector) {

    double thetaX = 0.0;

    // Starts at 1 because index 0 holds the label; theta 0 is always left at 0 by gradient
    // descent, so there is no intercept term.
    for (int i = 1; i < thetas.size(); i += 1) {

      thetaX += thetas.get(i) * vector.get(i);
    }

    // Sigmoid: a thetaX of 0 gives 0.5, and a thetaX of 2 gives about 0.88.
    double probability = 1 / (1 + Math.exp(-thetaX));

    return probability;

  }

  public IClassification getProbabilityDistributionBinary(List<Double> vector) {

    double probability = calculateProbability(model, vector);

    String label = ONE_CLS;
    return new Classification(label, probability);
  }

  public List<IClassification> getProbabilityDistributionBulkBinary(
      List<List<Double>> featuresVectors) {

    return featuresVectors.stream().map(this::getProbabilityDistributionBinary)
        .collect(Collectors.toList());
  }

  List<Double> getModel() {
    return model;
  }

  class LogisticRegressionCostFunction implements ICostFunc {

    @Override
    public double calc(List<Double> thetas, List<List<Double>> dataset) {

      double cost = 0.0;

      double datasetSize = dataset.size();

      for (int i = 0; i < datasetSize; i++) {
        // A row counts as predicted 1 only at probability 0.9 or more; for example, two rows with
        // one miss give 1 / (2 * 2) = 0.25.
        double prediction = calculateProbability(thetas, dataset.get(i)) >= 0.9 ? 1 : 0; // h(x)
        double label = dataset.get(i).get(0); // Label (answer from the data side)
        cost += (prediction - label) * (prediction - label);
      }
      return cost / (2 * datasetSize);

    }

  }

}
