package com.ibm.smarts.system;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IStoreProvider;

/** Stand-in for the product's embedded system: its store and its knowledge discovery service. */
public abstract class SmartsSystem<S extends SmartsSystem<S>> {

	public abstract void componentInitialize(RequestContext rc);

	public abstract IStoreProvider getStoreProvider();

	public abstract KnowledgeDiscoveryService getKnowledgeDiscoveryService();
}
