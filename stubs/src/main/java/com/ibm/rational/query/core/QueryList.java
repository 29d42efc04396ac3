/*
 * Stand-in for the query framework's QueryList (query.core); 027 only tells its kinds apart.
 */
package com.ibm.rational.query.core;

public interface QueryList {
}
