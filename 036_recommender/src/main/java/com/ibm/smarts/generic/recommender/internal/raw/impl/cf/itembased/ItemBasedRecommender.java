/*
 * Item-based collaborative filtering over the store passed to the constructor. train first
 * averages each user's ratings, then computes the mean-centred cosine similarity of every pair of
 * items. It keeps each result in a symmetric matrix and in per-item neighbour lists sorted best
 * first and cut to neighbourhoodSize. predict estimates an unrated item as the similarity-weighted
 * average of the user's ratings, and recommendTopN scores, through predict, the unrated neighbours
 * of the items the user rated. Before train runs, predict returns 0 for any unrated item and
 * recommendTopN returns an empty list.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.cf.itembased;

import com.ibm.smarts.generic.recommender.api.java.recommenders.IRecommender;
import com.ibm.smarts.generic.recommender.api.java.recommenders.Recommendation;
import com.ibm.smarts.generic.recommender.datalayer.IDataStore;
import com.ibm.smarts.generic.recommender.internal.raw.impl.recommenders.AbstractRecommender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemBasedRecommender extends AbstractRecommender implements IRecommender {

	private static final Logger LOGGER = LoggerFactory.getLogger(ItemBasedRecommender.class);

	/**
	 * Natural order is ascending by score, so the reverse-order sort in train puts the most
	 * similar neighbours first.
	 */
	private class Similarity implements Comparable<Similarity> {

		private String item;
		private double score;

		public Similarity(String item, double score) {
			this.item = item;
			this.score = score;
		}

		public String getItem() {
			return item;
		}

		public double getScore() {
			return score;
		}

		@Override
		public int compareTo(Similarity o) {
			// Example: with this.score 0.2 and o.score 0.8, ret is positive and -1 is returned,
			// placing this before o; equal scores compare as 0 even for different items.
			int ret = Double.compare(o.getScore(), this.score);

			if (ret == 0) {
				return 0;
			}

			if (ret > 0) {
				return -1;
			} else {
				return 1;
			}
		}

		@Override
		public String toString() {
			return "Similarity [item=" + item + ", score=" + score + "]";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The enclosing recommender, the item and the score all feed hashing and equality, so
			// equal entries from two recommenders are not equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((item == null) ? 0 : item.hashCode());
			long temp;
			temp = Double.doubleToLongBits(score);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Similarity other = (Similarity) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (item == null) {
				if (other.item != null)
					return false;
			} else if (!item.equals(other.item))
				return false;
			if (Double.doubleToLongBits(score) != Double.doubleToLongBits(other.score))
				return false;
			return true;
		}

		private ItemBasedRecommender getOuterType() {
			return ItemBasedRecommender.this;
		}

	}

	/**
	 * Maps item to other item to similarity, filled in both directions for every pair; unlike the
	 * neighbour lists it is never trimmed, so predict can use all items.
	 */
	private Map<String, Map<String, Double>> similarityMatrix = new HashMap<>();
	/**
	 * Maps item to its neighbours; rebuilt on each train, then sorted by descending similarity and
	 * cut to neighbourhoodSize.
	 */
	private Map<String, List<Similarity>> neighbourhood = new HashMap<>();
	/**
	 * Maps user to mean rating; computeCosineSimilarity reads it, so it must be filled first.
	 */
	private Map<String, Double> userAvgRatings = new HashMap<>();

	/**
	 * Longest neighbour list kept after train; with 0 every list is emptied and recommendTopN
	 * returns nothing.
	 */
	private int neighbourhoodSize;

	public ItemBasedRecommender(IDataStore iData, int neighbourhoodSize) {
		super(iData);
		this.neighbourhoodSize = neighbourhoodSize;

	}

	private void calculateUserAvgRatings() {
		for (String usr : iData.getUserIds()) {
			double sum = 0.0;
			Map<String, Double> ratings = iData.getUserRatings(usr);

			for (double rating : ratings.values()) {
				sum += rating;
			}
			// Users with no ratings get 0.0 instead of the NaN from 0/0; for example, ratings 4
			// and 2 average 3.0.
			if (ratings.size() == 0) {
				userAvgRatings.put(usr, 0.0);
			} else {
				userAvgRatings.put(usr, sum / ratings.size());
			}

		}
	}

	/**
	 * Only users who rated both items contribute, and each rating is first centred on that user's
	 * mean.
	 */
	private double computeCosineSimilarity(String item1, String item2) {
		double similarity = 0.0;
		double segmaItemsRatingsProduct = 0.0;
		double segmaItem1RatingsSq = 0.0;
		double segmaItem2RatingsSq = 0.0;
		for (String usr : iData.getUserIds()) {
			// The average unboxes here, so a user id missing from userAvgRatings throws
			// NullPointerException.
			double usrAvgRating = userAvgRatings.get(usr);
			Map<String, Double> ratings = iData.getUserRatings(usr);
			if (ratings.keySet().contains(item1) && ratings.keySet().contains(item2)) {
				// Example: user mean 3, ratings 4 and 5 add product 1×2 = 2, and squares 1 and 4.
				segmaItemsRatingsProduct += ((ratings.get(item1) - usrAvgRating) * (ratings.get(item2) - usrAvgRating));
				segmaItem1RatingsSq += ((ratings.get(item1) - usrAvgRating) * (ratings.get(item1) - usrAvgRating));
				segmaItem2RatingsSq += ((ratings.get(item2) - usrAvgRating) * (ratings.get(item2) - usrAvgRating));
			}

		}
		// No common raters, or every common rating equal to its user's mean, gives a zero
		// denominator; 0 is returned in that case.
		if (segmaItem1RatingsSq == 0 || segmaItem2RatingsSq == 0)
			return 0;
		// For that single user, 2 / (1 × 2) = 1.0; results always lie between -1 and 1.
		similarity = segmaItemsRatingsProduct / (Math.sqrt(segmaItem1RatingsSq) * Math.sqrt(segmaItem2RatingsSq));
		return similarity;
	}

	/**
	 * Records both the matrix entry and a neighbour. Every neighbour is kept here; train sorts
	 * each list and cuts it to neighbourhoodSize.
	 */
	private void updateSimilarities(String item, String otherItem, Double similarity) {
		// computeIfAbsent creates an item's inner map and neighbour list the first time the item
		// is seen.
		Map<String, Double> similarities = similarityMatrix.computeIfAbsent(item, k -> new HashMap<>());
		similarities.put(otherItem, similarity);

		List<Similarity> neighbours = neighbourhood.computeIfAbsent(item, k -> new ArrayList<>());
		Similarity sim = new Similarity(otherItem, similarity);
		neighbours.add(sim);
	}

	@Override
	public void train() {
		// Averages must exist before any similarity is computed, because computeCosineSimilarity
		// reads them.
		calculateUserAvgRatings();
		// updateSimilarities only appends, so without this clear a second train would list every
		// neighbour twice.
		neighbourhood.clear();
		List<String> items = iData.getItemIds();
		for (int i = 0; i < items.size(); i++) {
			// Starting j at i + 1 computes each unordered pair once and stores it both ways; 4
			// items need 6 computations.
			for (int j = i + 1; j < items.size(); j++) {
				double similarity = computeCosineSimilarity(items.get(i), items.get(j));
				updateSimilarities(items.get(i), items.get(j), similarity);
				updateSimilarities(items.get(j), items.get(i), similarity);
			}
		}

		for (Map.Entry<String, List<Similarity>> entry : neighbourhood.entrySet()) {
			List<Similarity> neighours = entry.getValue();
			if (neighours == null) {
				continue;
			}
			// The sort is stable, so neighbours with equal scores keep the order in which they
			// were added.
			Collections.sort(neighours, Collections.reverseOrder());
			if (neighours.size() > neighbourhoodSize) {
				// Example: 5 neighbours and a size of 3, so subList(3, 5).clear() drops the two
				// least similar in place.
				neighours.subList(neighbourhoodSize, neighours.size()).clear();
			}
		}

		LOGGER.debug("similarity_matrix: {}", similarityMatrix);
		LOGGER.debug("neighbourhood: {}", neighbourhood);
	}

	@Override
	public double predict(String user, String item) {
		double score = 0.0;
		double segmaSimilirtyRatingProduct = 0.0;
		double segmaAbsSimilirty = 0.0;
		Map<String, Double> ratings = iData.getUserRatings(user);

		// An item the user already rated returns that rating unchanged.
		if (ratings.containsKey(item)) {
			return ratings.get(item);
		}

		// Each rated item with a stored similarity to the target adds similarity × rating to the
		// sum and its absolute similarity to the weight.
		for (Map.Entry<String, Double> rating : ratings.entrySet()) {
			Map<String, Double> similarities = similarityMatrix.get(rating.getKey());
			if (similarities == null || !similarities.containsKey(item)) {
				continue;
			}

			segmaSimilirtyRatingProduct += similarities.get(item) * rating.getValue();
			segmaAbsSimilirty += Math.abs(similarities.get(item));
		}

		// Example: ratings 4 and 2 with similarities 0.5 and -0.25 give 1.5 / 0.75 = 2.0; with no
		// usable similarity the score stays 0.0.
		if (segmaAbsSimilirty != 0)
			score = segmaSimilirtyRatingProduct / segmaAbsSimilirty;
		return score;
	}

	@Override
	public List<Recommendation> recommendTopN(String user, int n) {
		Set<Recommendation> recommendations = new HashSet<>();
		Map<String, Double> ratings = iData.getUserRatings(user);

		// Candidates are the neighbours of items the user rated, less the items the user already
		// rated.
		for (String item : ratings.keySet()) {
			// Items with no neighbour list, including ones never seen by train, contribute no
			// candidates.
			for (Similarity s : neighbourhood.getOrDefault(item, Collections.emptyList())) {
				if (ratings.containsKey(s.getItem()))
					continue;
				// predict draws on the whole similarity matrix, so the score can use items outside
				// this neighbourhood.
				double score = predict(user, s.getItem());
				recommendations.add(new Recommendation(s.getItem(), score));
			}
		}

		List<Recommendation> result = new ArrayList<>(recommendations);
		Collections.sort(result, Collections.reverseOrder());
		// The list is sorted by reverse natural order of Recommendation; n of 0 gives an empty
		// list, and a negative n makes subList throw.
		if (result.size() > n) {
			result = result.subList(0, n);
		}
		return result;
	}

	@Override
	public List<Recommendation> recommendTopN(String user, int n, List<String> inclusionList) {
		throw new UnsupportedOperationException();
	}
}
