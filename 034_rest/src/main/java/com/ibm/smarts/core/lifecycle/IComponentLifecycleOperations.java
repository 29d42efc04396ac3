package com.ibm.smarts.core.lifecycle;

import com.ibm.smarts.core.util.RequestContext;

/** What a caller can do with a component's life cycle. */
public interface IComponentLifecycleOperations {

	/** Initializes the component once (and what it depends on first); later calls do nothing. */
	void componentInitialize(RequestContext rc);
}
