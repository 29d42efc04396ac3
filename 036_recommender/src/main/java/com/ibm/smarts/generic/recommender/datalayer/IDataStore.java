package com.ibm.smarts.generic.recommender.datalayer;

import java.util.List;
import java.util.Map;

/**
 * Read access to users, items, ratings and item features.
 */
public interface IDataStore {

	/**
	 * This function returns all ratings in the system.
	 * 
	 * @return A nested map where the first keys are the userIds, and the
	 *         internal keys are the itemIds. The values are the ratings, which
	 *         may be null in case of incomplete rating data.
	 */
	Map<String, Map<String, Double>> getAllRatings();

	/**
	 * This function returns the ratings that the given <code>userId</code> had
	 * given. The userIDs are the same as those used in the datamodel. The
	 * returned map contains itemIds as keys and ratings.
	 * 
	 * @param userId
	 *            The user
	 * @return Map where the keys are the itemIds, and the values are the
	 *         ratings.
	 */
	Map<String, Double> getUserRatings(String userId);


	/**
	 * This functions returns a list of userIds that we want to generate
	 * recommendations for.
	 * 
	 * @return List of userIds
	 */
	List<String> getUserIds();

	/**
	 * Item ids in the order recommenders iterate them; that order decides which pairs a
	 * recommender meets first.
	 */
	List<String> getItemIds();

	List<Double> getItemFeatures(String itemId);

	Map<String, List<Double>> getItemsFeatures();

}
