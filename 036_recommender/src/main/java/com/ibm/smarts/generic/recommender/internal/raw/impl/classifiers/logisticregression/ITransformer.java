/*
 * Converts string feature vectors into numeric ones by filling output lists the caller supplies;
 * only the single-vector form declares GenericTransformerException.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.GenericTransformerException;

import java.io.Serializable;
import java.util.List;

public interface ITransformer extends Serializable {

  void transform(List<List<String>> vectors, List<List<Double>> transformedVectors);

  void transformVector(List<String> vector, List<Double> transformedVector)
      throws GenericTransformerException;
}
