/*
 * Runs a batch of Tasks on a cached thread pool, which adds threads as needed, and blocks the
 * caller until every task has counted down one shared latch.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Scheduler {

  private ExecutorService executer = Executors.newCachedThreadPool();

  public void schedluleTraining(List<Task> tasks) throws InterruptedException {

    CountDownLatch latch = new CountDownLatch(tasks.size());
    for (Task t : tasks) {
      t.setLatch(latch);
      executer.execute(t);
    }
    latch.await();
  }

  public void shutdown() {
    executer.shutdown();
  }
}
