package com.ibm.smarts.ca.core.rest.server;

/** Marks the REST handler classes of the services built on the CA core framework. */
public interface SmartsCaCoreRestHandlers {
}
