package com.ibm.smarts.core.rest.server;

/**
 * Builds the engine a REST server runs on by itself. A server given none is hosted by the
 * surrounding servlet container, which takes its handlers through {@link AbstractRestService}.
 */
public interface IRestEngineBuilder {
}
