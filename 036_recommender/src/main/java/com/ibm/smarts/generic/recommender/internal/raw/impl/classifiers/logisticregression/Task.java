/*
 * Runnable that trains one ITrainable, then counts down its latch in finally, so even a failing
 * train() releases the waiting scheduler.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression;

import java.util.concurrent.CountDownLatch;

public class Task implements Runnable {

  private ITrainable trainable;
  private CountDownLatch latch;


  public Task(ITrainable trainable) {
    this.trainable = trainable;
  }

  void setLatch(CountDownLatch latch) {
    this.latch = latch;
  }

  @Override
  public void run() {

    try {
      trainable.train();
    }

    finally {
      if (latch != null) {
        latch.countDown();
      }
    }
  }

}
