// Stand-in for the repository client's work queue (outside JRS client library): a worker that processes one Work.
package com.ibm.rdm.repository.client.work;

public abstract class WorkJob<T> {
	/** Processes the work; false when it could not be processed. */
	public abstract boolean run(Work<T> work);
}
