// Stand-in for the repository client's work queue (outside JRS client library): items are queued under an ID;
// each added WorkJob runs on its own daemon thread and takes all items pending for one ID at a time, never two
// works of the same ID at once.
package com.ibm.rdm.repository.client.work;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkManager<T> {
	private final Map<String, List<T>> pending = new LinkedHashMap<String, List<T>>();
	private final Set<String> running = new HashSet<String>();

	public WorkManager() throws InstantiationException, IllegalAccessException {
	}

	public void addWorkJob(final WorkJob<T> job) {
		Thread t = new Thread(() -> {
			while (true) {
				Work<T> work;
				try {
					work = take();
				} catch (InterruptedException e) {
					return;
				}
				try {
					job.run(work);
				} catch (RuntimeException e) {
					com.ibm.rdm.core.RDMPlatform.log("com.ibm.rdm.repository.client", e);
				} finally {
					done(work.getID());
				}
			}
		}, "WorkJob " + job.getClass().getSimpleName());
		t.setDaemon(true);
		t.start();
	}

	public synchronized void addWork(String id, T item) {
		pending.computeIfAbsent(id, k -> new ArrayList<T>()).add(item);
		notifyAll();
	}

	/** True when nothing is queued or being processed. */
	public synchronized boolean isEmpty() { return pending.isEmpty() && running.isEmpty(); }

	private synchronized Work<T> take() throws InterruptedException {
		while (true) {
			for (Iterator<Map.Entry<String, List<T>>> it = pending.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, List<T>> e = it.next();
				if (!running.contains(e.getKey())) {
					it.remove();
					running.add(e.getKey());
					return new Work<T>(e.getKey(), e.getValue());
				}
			}
			wait();
		}
	}

	private synchronized void done(String id) {
		running.remove(id);
		notifyAll();
	}
}
