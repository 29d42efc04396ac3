// Stand-in for the repository client's work queue (outside JRS client library): the items queued under one ID.
package com.ibm.rdm.repository.client.work;

import java.util.List;

public class Work<T> {
	private final String id;
	private final List<T> items;
	Work(String id, List<T> items) { this.id = id; this.items = items; }
	public String getID() { return id; }
	public List<T> getItems() { return items; }
}
