package com.ibm.smarts.store.api.provider;

/** Stand-in for the product's store API: gives the persistence provider of a tenant. */
public interface IStoreProvider {
	IPersistenceProvider getPersistenceProvider(String tenant);
}
