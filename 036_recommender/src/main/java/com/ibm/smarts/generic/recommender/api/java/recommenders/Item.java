package com.ibm.smarts.generic.recommender.api.java.recommenders;

import java.io.Serializable;

/**
 * An item to be recommended.
 */
public interface Item<T> extends Serializable{

	/**
	 * Id used to match this item with the ids in ratings and recommendations.
	 */
	String getId();

	/**
	 * Because Item extends Serializable, every field of an implementation must be serializable or
	 * writing it fails.
	 */
	void update(final T object, final double r, final double w);
}
