/*
 * In-memory IDataStore whose user, item and rating collections start empty and are handed out
 * directly rather than copied, so callers read and change the same objects. Item features are
 * always returned as empty collections.
 */
package com.ibm.smarts.generic.recommender.datalayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataStoreExample implements IDataStore {

	private List<String> users = new ArrayList<>();
	private List<String> items = new ArrayList<>();
	private Map<String, Map<String, Double>> ratings = new HashMap<>();
	
	@Override
	public Map<String, Map<String, Double>> getAllRatings() {
		return ratings;
	}

	@Override
	public Map<String, Double> getUserRatings(String user) {
		// An unknown user gets an immutable empty map instead of null, so callers can iterate the
		// result without a null check.
		Map<String, Double> scores = ratings.get(user);
		if (scores == null)
			return Collections.emptyMap();
		return scores;
	}

	@Override
	public List<String> getUserIds() {
		return users;
	}

	@Override
	public List<String> getItemIds() {
		return items;
	}

	@Override
	public List<Double> getItemFeatures(String itemId) {
		return Collections.emptyList();
	}

	@Override
	public Map<String, List<Double>> getItemsFeatures() {
		return Collections.emptyMap();
	}
	
}
