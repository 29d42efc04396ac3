/*
 * Stand-in for the query framework's QueryResource (query.core): a named entry of a query list.
 */
package com.ibm.rational.query.core;

public interface QueryResource {
	String getName();
}
