/*
 * One-vs-all classifier. After a CSV dataset is read into the DatasetManager, one binary
 * LogisticRegressionClassifier is trained per label id, each on the manager's binary version of
 * the data for that label. Training runs in batches on a Scheduler, which blocks until each batch
 * finishes. Classification first transforms the raw feature values through the manager. It then
 * scores the vector with every per-label model, sorts by probability with the highest first, and
 * keeps the top probNum. Only the fitted theta lists are serialized, and readObject rebuilds the
 * transient classifier map from them.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression;

import com.ibm.smarts.generic.recommender.api.java.classifiers.ClassifierException;
import com.ibm.smarts.generic.recommender.api.java.classifiers.ClassifierType;
import com.ibm.smarts.generic.recommender.api.java.classifiers.DatasetException;
import com.ibm.smarts.generic.recommender.api.java.classifiers.DatasetFeatureDescriptorException;
import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassification;
import com.ibm.smarts.generic.recommender.api.java.classifiers.SupportedFileFormats;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.Classification;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.Classifier;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.DatasetManager;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.GenericTransformerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OvALogisticRegressionClassifier extends Classifier {

  private static final long serialVersionUID = -2768175376488908000L;

  private static final Logger LOGGER =
      LoggerFactory.getLogger(OvALogisticRegressionClassifier.class);


  // Maximum number of binary classifiers trained per scheduling round.
  private static final int TRAINING_BATCH_SIZE = 700;

  private DatasetManager mgr = new DatasetManager();
  /**
   * Keyed by label id; it is transient, so the custom writeObject and readObject carry just each
   * classifier's theta list.
   */
  private transient Map<Double, LogisticRegressionClassifier> classifiersMap = new HashMap<>();


  /**
   * Unchecked wrapper that lets a checked transform error escape a stream lambda;
   * getProbabilityDistributionBulk unwraps it into a ClassifierException.
   */
  private static class ClassifierWrapperException extends RuntimeException {

    private static final long serialVersionUID = 897339537178989889L;

    ClassifierWrapperException(Exception e) {
      super(e);
    }

  }


  public OvALogisticRegressionClassifier() {
    super(ClassifierType.OVA_LOGISTIC_REGRESSION);
  }

  private DatasetManager getBinaryDatasetMgrForLabel(double label) {

    return mgr.convertToBinaryDataset(label);

  }

  private void train() throws ClassifierException {
    // Train the model

    List<Double> labels = new ArrayList<>(mgr.getLableIds());
    int index = 0;
    // Runs at least one round, so an empty label set still creates and shuts down one Scheduler
    // with no tasks; for example, 1500 labels give rounds of 700, 700 and 100.
    do {
      List<Task> tasks = new ArrayList<>();
      int count = 0;
      while (index < labels.size() && count < TRAINING_BATCH_SIZE) {
        DatasetManager binaryMgr = getBinaryDatasetMgrForLabel(labels.get(index));
        LogisticRegressionClassifier classifier = new LogisticRegressionClassifier(binaryMgr);
        // The map is filled only from this thread; worker threads touch only their own
        // classifier's model.
        classifiersMap.put(labels.get(index), classifier);
        tasks.add(new Task(classifier));
        index++;
        count++;
      }

      // A fresh pool is made for each round, and shutdown in finally lets its threads end even
      // when the wait is interrupted.
      Scheduler scheduler = new Scheduler();
      try {
        scheduler.schedluleTraining(tasks);
      } catch (InterruptedException e) {
        LOGGER.error(e.toString());
        // Restores the interrupt flag that catching InterruptedException clears, so callers can
        // still see it.
        Thread.currentThread().interrupt();
        throw new ClassifierException("Training thread interrupted ", e);
      } finally {
        scheduler.shutdown();
      }
    } while (index < labels.size());
  }

  @Override
  public void train(String datasetPath, SupportedFileFormats format, String specPath)
      throws DatasetException, DatasetFeatureDescriptorException, ClassifierException {

    if (format == SupportedFileFormats.CSV) {
      try {
        // Loads the rows and label ids into mgr, which the private train() then reads.
        mgr.readDataset(datasetPath, specPath);
      } catch (IOException e) {

        throw new DatasetException("Invalid Dataset", e);
      }

      train();
    } else {
      throw new DatasetException("Invalid Dataset format");
    }
  }

  @Override
  public void train(InputStream datasetSream, SupportedFileFormats format, InputStream specStream)
      throws DatasetException, DatasetFeatureDescriptorException, ClassifierException {

    if (format == SupportedFileFormats.CSV) {
      try {
        mgr.readDataset(datasetSream, specStream);
      } catch (IOException e) {

        throw new DatasetException("Invalid Dataset", e);
      }

      train();
    } else {
      throw new DatasetException("Invalid Dataset format");
    }
  }

  @Override
  public String classify(List<?> featuresVector)
      throws ClassifierException, GenericTransformerException {

    // Stays empty when no models exist, for example before training.
    String label = "";

    List<IClassification> classifications = getProbabilityDistribution(featuresVector, 1);
    if (!classifications.isEmpty()) {
      label = classifications.get(0).getLabel();
    }

    return label;
  }

  @Override
  public List<IClassification> classifyBulk(List<List<?>> featuresVectors)
      throws ClassifierException {

    return getProbabilityDistributionBulk(featuresVectors, 1);

  }

  @Override
  public List<IClassification> getProbabilityDistribution(List<?> featuresVector, int probNum)
      throws GenericTransformerException {

    // Each raw value is passed through toString, so elements of any type reach the transformer as
    // text.
    List<Double> transformedVector = mgr
        .transformVector(featuresVector.stream().map(Object::toString).collect(Collectors.toList()));

    Stream<IClassification> classifications = classifiersMap.entrySet().stream().<IClassification>map(e -> {
      IClassification c = e.getValue().getProbabilityDistributionBinary(transformedVector);

      // Map keys are label ids; getLabelForIndex turns each one back into the label string for the
      // result.
      return new Classification(mgr.getLabelForIndex(e.getKey()), c.getProbability());
    }).sorted(Comparator.comparing(IClassification::getProbability).reversed());

    // A probNum of -1 returns every model's score; otherwise only the probNum highest are kept.
    if (probNum == -1) {
      return classifications.collect(Collectors.toList());
    } else {
      return classifications.limit(probNum).collect(Collectors.toList());
    }
  }


  @Override
  public List<IClassification> getProbabilityDistributionBulk(List<List<?>> featuresVectors,
      int probNum) throws ClassifierException {

    try {
      List<List<Double>> transformedVectors =
          featuresVectors.stream().map(f -> {
            try {
              return mgr.transformVector(
                  f.stream().map(Object::toString).collect(Collectors.toList()));
            } catch (GenericTransformerException e1) {
              throw new ClassifierWrapperException(e1);
            }
          }).collect(Collectors.toList());

      // Results are flattened: each input vector adds its own top entries in order, highest first,
      // so for 3 vectors and probNum 1 the list holds 3 items with no marker of which vector each
      // came from.
      return transformedVectors.stream()
          .flatMap(t -> classifiersMap.entrySet().stream()
              .map(e1 -> new Classification(mgr.getLabelForIndex(e1.getKey()),
                  e1.getValue().getProbabilityDistributionBinary(t).getProbability()))
              .sorted(Comparator.comparing(IClassification::getProbability).reversed())
              .limit(probNum))
          .collect(Collectors.toList());
    } catch (ClassifierWrapperException e) {
      // Passes on the original GenericTransformerException as the cause.
      throw new ClassifierException(e.getCause());
    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException {

    // Writes mgr and the other non-transient fields first; readObject reads them back in the same
    // order before the models map.
    out.defaultWriteObject();

    // Copied into a HashMap because Collectors.toMap promises no concrete map type, and readObject
    // casts what it reads to HashMap.
    HashMap<Double, List<Double>> modelsMap = new HashMap<>(classifiersMap.entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getModel())));

    out.writeObject(modelsMap);

  }

  @SuppressWarnings("unchecked")
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

    in.defaultReadObject();

    HashMap<Double, List<Double>> modelsMap = (HashMap<Double, List<Double>>) in.readObject();

    // Restored classifiers hold only their models and no dataset.
    classifiersMap = modelsMap.entrySet().stream().collect(
        Collectors.toMap(Map.Entry::getKey, e -> new LogisticRegressionClassifier(e.getValue())));


  }

}
