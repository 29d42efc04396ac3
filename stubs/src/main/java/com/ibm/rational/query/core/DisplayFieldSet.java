/*
 * Stand-in for the query framework's DisplayFieldSet (query.core); 027 only tells its kinds apart.
 */
package com.ibm.rational.query.core;

public interface DisplayFieldSet {
}
