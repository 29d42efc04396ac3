package com.ibm.smarts.core.lifecycle;

import com.ibm.smarts.core.util.RequestContext;

/**
 * Initializes a component once: first the components it depends on, then the component itself,
 * recording the time it took in the request's metrics.
 */
public class LifecycleManager implements ILifecycleManager {

	private final IComponentLifecycle component;
	private final IComponentLifecycleOperations[] dependencies;
	private boolean initialized;

	public LifecycleManager(IComponentLifecycle component, IComponentLifecycleOperations... dependencies) {
		this.component = component;
		this.dependencies = dependencies;
	}

	@Override
	public synchronized void componentInitialize(RequestContext rc) {
		if (initialized) {
			return;
		}
		long start = System.currentTimeMillis();
		for (IComponentLifecycleOperations dependency : dependencies) {
			dependency.componentInitialize(rc);
		}
		component.initialize(rc);
		initialized = true;
		rc.requestMetrics.put(component.getClass().getSimpleName() + ".initialize", System.currentTimeMillis() - start);
	}
}
