package com.ibm.smarts.core.api;

/**
 * Base of the components a service exposes through its REST handlers.
 */
public abstract class BaseApi {
}
