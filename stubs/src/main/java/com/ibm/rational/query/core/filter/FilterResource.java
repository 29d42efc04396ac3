/*
 * Stand-in for the query framework's FilterResource (query.core.filter); 027 only tells its kinds apart.
 */
package com.ibm.rational.query.core.filter;

public interface FilterResource {
}
