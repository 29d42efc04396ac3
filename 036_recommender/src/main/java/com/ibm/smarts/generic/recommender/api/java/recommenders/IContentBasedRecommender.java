package com.ibm.smarts.generic.recommender.api.java.recommenders;

import java.util.List;
import java.util.Optional;

/**
 * Recommender that scores items from a feature vector. T is the item type carried in each
 * Recommendation.
 */
public interface IContentBasedRecommender<T> {
	
	/****************** Recommendation functions ************************/
	
	/**
	 * This function predicts a user's rating for a given feature vector.
	 * 
	 * @param itemFeatures
	 *            The item's features for which the predication is computed
	 * @param userId
	 *            The user ID for which the predication is computed
	 * 
	 * @return The recommended item along with the predication score if it is
	 *         recommended by the recommender with rating of the user to this
	 *         item, else optional empty
	 * @throws RecommenderException 
	 */
	Optional<Recommendation<T>> predict(List<Double> itemFeatures, String userId) throws RecommenderException;
	
	/**
	 * Produces recommendations to a user. 
	 * 
	 * The algorithm is to compute the user's preference for each item and then
	 * return the N items that has the highest predication scores.
	 * 
	 * @param itemFeatures
	 *            The item's features for which the recommendations are computed
	 * @param n
	 *            The number of recommendations to return is at most n (recommended
	 *            items are ranked according to their predication score)
	 * 
	 * @return A list of recommended items along with their rating predication.
	 * @throws RecommenderException 
	 */
	List<Recommendation<T>> recommendTopN(List<Double> itemFeatures, int n) throws RecommenderException;

	/**
	 * Overload of recommendTopN with an extra threshold argument; the interface does not define
	 * the threshold, so its meaning comes from each implementation.
	 */
	List<Recommendation<T>> recommendTopN(List<Double> itemFeatures, int n, double threshold) throws RecommenderException;
	
	/**
	 * Produces recommendations to a user. 
	 * 
	 * The algorithm is to compute the user's preference for each item and then
	 * return the N items that has the highest predication scores.
	 * 
	 * @param itemFeatures
	 *            The item's features for which the recommendations are computed
	 * @param n
	 *            The number of recommendations to return is at most n (recommended
	 *            items are ranked according to their predication score)
	 * @param inclusionList
	 *            A list of IDs of additional candidate items of which only items
	 *            in it can be recommended. This makes the recommendation only
	 *            recommend items for which is conditions (ID is in the list) are
	 *            garenteed to be fulfilled.
	 * @return A list of recommended items along with their rating predication.
	 * @throws RecommenderException 
	 */
	List<Recommendation<T>> recommendTopN(List<Double> itemFeatures, int n, List<String> inclusionList) throws RecommenderException;
	
	/****************** Recommender update function ************************/

	/**
	 * Learns about a user's preference for an item as observed by other
	 * applications. This can be used to adapt the algorithm to current
	 * measurement if the functionality is supported by the implementation
	 * algorithm.
	 * 
	 * @param item
	 *            The item (type + features)
	 * @param itemFeatures
	 *            The item's features for which the preference is given
	 * @param preference
	 *            The (presumed reliable) input about the user's opinion or
	 *            involvement in the form of like or dislike.
	 * @throws RecommenderException 
	 */
	void learn(T item, List<Double> itemFeatures, UserPreference preference) throws RecommenderException;
	
	/**
	 * Unlearns about a user's preference for an item as observed by other
	 * applications. This can be used to adapt the algorithm to current
	 * measurement if the functionality is supported by the implementation
	 * algorithm.
	 * 
	 * @param item
	 *            The item (type + features)
	 * @param itemFeatures
	 *            The item's features for which the preference is given
	 * @param preference
	 *            The (presumed reliable) input about the user's opinion or
	 *            involvement in the form of like or dislike.
	 * @throws RecommenderException 
	 */
	void unlearn(T item, List<Double> itemFeatures, UserPreference preference) throws RecommenderException;
	
	
}
