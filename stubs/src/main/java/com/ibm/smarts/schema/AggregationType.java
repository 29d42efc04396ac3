package com.ibm.smarts.schema;

/** Stand-in for the product's module schema: how a measure is summarised. */
public enum AggregationType {
	SUM, AVG, MIN, MAX, COUNT
}
