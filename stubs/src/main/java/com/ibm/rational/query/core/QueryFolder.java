/*
 * Stand-in for the query framework's QueryFolder (query.core); 027 only tells its kinds apart.
 */
package com.ibm.rational.query.core;

public interface QueryFolder extends QueryResource {
}
