package com.ibm.smarts.store.api.query;

/** Stand-in for the product's store API: one stored record. */
public interface IRecord<T> {
	T getRecord();
}
