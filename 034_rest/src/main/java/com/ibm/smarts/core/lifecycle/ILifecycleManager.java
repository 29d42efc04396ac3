package com.ibm.smarts.core.lifecycle;

/** Runs a component's life cycle steps, each once. */
public interface ILifecycleManager extends IComponentLifecycleOperations {
}
