/*
 * Single training entry point, which a Task runs on a worker thread.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression;

public interface ITrainable {
  public void train();
}
