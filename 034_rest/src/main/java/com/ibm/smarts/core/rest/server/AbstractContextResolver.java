package com.ibm.smarts.core.rest.server;

import javax.ws.rs.ext.ContextResolver;

/** Hands one shared instance to the handlers that ask for its type. */
public abstract class AbstractContextResolver<T> implements ContextResolver<T> {

	private final T singleton;

	protected AbstractContextResolver(T singleton) {
		this.singleton = singleton;
	}

	@Override
	public abstract T getContext(Class<?> type);

	/** The instance when it is of the asked type, else null (another resolver may answer). */
	protected T getSingleton(Class<?> type) {
		return type != null && type.isInstance(singleton) ? singleton : null;
	}
}
