package com.ibm.smarts.generic.recommender.internal.raw.impl.cf.itembased;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ibm.smarts.generic.recommender.api.java.recommenders.Recommendation;
import com.ibm.smarts.generic.recommender.datalayer.DataStoreExample;

/** The item-based recommender over a data store the test fills. */
class ItemBasedRecommenderTest {

	/**
	 * u2 and u3 rate c as they rate a and against b: adjusted cosine sim(a, c) = 1, sim(b, c) = -1,
	 * sim(a, b) is about -0.99.
	 */
	private static DataStoreExample store() {
		DataStoreExample store = new DataStoreExample();
		store.getItemIds().addAll(List.of("a", "b", "c"));
		store.getUserIds().addAll(List.of("u1", "u2", "u3"));
		store.getAllRatings().put("u1", Map.of("a", 4.0, "b", 2.0));
		store.getAllRatings().put("u2", Map.of("a", 5.0, "b", 1.0, "c", 4.0));
		store.getAllRatings().put("u3", Map.of("a", 1.0, "b", 5.0, "c", 2.0));
		return store;
	}

	@Test
	void predictsAndRecommendsFromItemSimilarities() {
		ItemBasedRecommender recommender = new ItemBasedRecommender(store(), 2);
		recommender.train();

		// (1 * 4 + (-1) * 2) / (|1| + |-1|)
		assertEquals(1.0, recommender.predict("u1", "c"), 1e-9);
		assertEquals(4.0, recommender.predict("u1", "a"));
		// candidates are the neighbours of rated items that the user has not rated, each once, best first
		List<Recommendation> top = recommender.recommendTopN("u1", 5);
		assertEquals(List.of("c"), top.stream().map(r -> r.getItem()).toList());
		assertEquals(1.0, top.get(0).getScore(), 1e-9);
		assertEquals(0, recommender.recommendTopN("u1", 0).size());
	}

	@Test
	void keepsOnlyTheMostSimilarNeighboursOfEachItem() {
		// with one neighbour b keeps a (-0.99 beats -1), so c is no candidate for u4, who rated b alone
		DataStoreExample store = store();
		store.getUserIds().add("u4");
		store.getAllRatings().put("u4", Map.of("b", 1.0));
		ItemBasedRecommender recommender = new ItemBasedRecommender(store, 1);
		recommender.train();
		assertEquals(List.of(new Recommendation("a", -1.0)), recommender.recommendTopN("u4", 5));
	}

	@Test
	void itemsWithoutCommonRatersDoNotWeighOnPredictions() {
		DataStoreExample store = store();
		store.getItemIds().add("d");
		store.getUserIds().add("u4");
		store.getAllRatings().put("u4", Map.of("d", 3.0));
		ItemBasedRecommender recommender = new ItemBasedRecommender(store, 2);
		recommender.train();
		assertEquals(0.0, recommender.predict("u1", "d"));
	}
}
