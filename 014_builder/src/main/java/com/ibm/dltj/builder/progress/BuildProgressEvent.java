/*
 * Carries one integer count, fixed at construction, for progress listeners.
 */
package com.ibm.dltj.builder.progress;

public class BuildProgressEvent {
	private final int _count;

	public BuildProgressEvent(final int count) {
		_count = count;
	}

	public int getCount() {return _count;}
}
