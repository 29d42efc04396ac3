package com.ibm.smarts.core.lifecycle;

import com.ibm.smarts.core.util.RequestContext;

/** A component whose life cycle operations are carried out by its manager. */
public interface IManagedLifecycle extends IComponentLifecycleOperations {

	ILifecycleManager getLifecycleManager();

	@Override
	default void componentInitialize(RequestContext rc) {
		getLifecycleManager().componentInitialize(rc);
	}
}
