/*
 * Stand-in for the query framework's Query (query.core); 027 only tells its kinds apart.
 */
package com.ibm.rational.query.core;

public interface Query extends QueryResource {
}
