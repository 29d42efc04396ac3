package com.ibm.smarts.core.rest.server;

/** What a server builder adds to the server it takes part in. */
public interface IRestServerConfiguration {

	/** Registers one provider instance (a context resolver, a filter...) shared by all requests. */
	void addSingletonProvider(Object provider);
}
