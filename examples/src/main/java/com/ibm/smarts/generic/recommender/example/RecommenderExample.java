/*
 * Uses the recommender library in one sequential run: main writes a labelled CSV and its feature
 * spec, trains a classifier from the Classifiers facade on them, prints classifications with their
 * distributions, then copies the classifier through its byte form and queries the copy. A
 * DataStoreExample is then filled through rate and handed to an item-based recommender, which must
 * be trained before it predicts. show formats each probability list, and the facade and the store
 * are the only objects that later steps reuse.
 */
package com.ibm.smarts.generic.recommender.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.ibm.smarts.generic.recommender.api.java.classifiers.Classifiers;
import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassification;
import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifier;
import com.ibm.smarts.generic.recommender.api.java.classifiers.SupportedFileFormats;
import com.ibm.smarts.generic.recommender.datalayer.DataStoreExample;
import com.ibm.smarts.generic.recommender.internal.raw.impl.cf.itembased.ItemBasedRecommender;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline.ValueNotInTrainingDataException;

/**
 * Example use of the 036_recommender library (it has no main of its own): trains the one-vs-all
 * logistic regression classifier from a small CSV and JSON feature spec it writes to a temporary
 * folder, classifies new vectors, round-trips the classifier through serialization, and runs the
 * item-based recommender over a data store it fills. Run: ./run com.ibm.smarts.generic.recommender.example.RecommenderExample
 */
public class RecommenderExample {

	public static void main(String[] args) throws Exception {
		// The temporary directory is left in place after the run.
		Path dir = Files.createTempDirectory("recommender-example");
		// Column 0 is the label; the other columns are the features the spec names.
		Path csv = Files.writeString(dir.resolve("fruit.csv"), String.join("\n",
				"fruit,color,size,weight",
				"apple,red,medium,150", "apple,red,medium,170", "apple,green,medium,160",
				"banana,yellow,large,120", "banana,yellow,large,130",
				"grape,purple,small,5", "grape,green,small,4", "grape,purple,small,6"));
		// Each feature name matches a CSV header; the ordinal size lists its options from small to
		// large, which gives them their order, while color has no order and weight is a plain
		// number.
		Path spec = Files.writeString(dir.resolve("fruit-spec.json"), "{\"Features\":["
				+ "{\"name\":\"color\",\"type\":\"CATEGORICAL_NONORDINAL\"},"
				+ "{\"name\":\"size\",\"type\":\"CATEGORICAL_ORDINAL\",\"options\":[\"small\",\"medium\",\"large\"]},"
				+ "{\"name\":\"weight\",\"type\":\"NUMERICAL\"}]}");

		Classifiers classifiers = new Classifiers("native");
		IClassifier classifier = classifiers.getClassifier("OVA_LOGISTIC_REGRESSION");
		classifier.train(csv.toString(), SupportedFileFormats.CSV, spec.toString());

		// Vectors hold only the features, in spec order color, size, weight, without the label
		// column; every value here appears in the training data.
		for (String[] v : new String[][] { { "red", "medium", "155" }, { "yellow", "large", "125" }, { "purple", "small", "5" } }) {
			System.out.println(Arrays.toString(v) + " -> " + classifier.classify(Arrays.asList(v))
					+ "  distribution " + show(classifier.getProbabilityDistribution(Arrays.asList(v), -1)));
		}
		// Blue is not among the trained colors (red, green, yellow, purple), so classify throws;
		// only the first line of the message is printed, and nothing is printed if no exception
		// occurs.
		try {
			classifier.classify(Arrays.asList("blue", "small", "5"));
		} catch (ValueNotInTrainingDataException e) {
			System.out.println("[blue, small, 5] -> " + e.getClass().getSimpleName() + ": " + e.getMessage().split("\n")[0]);
		}

		// The method names are spelled as the facade declares them; the restored classifier must
		// classify the same vector as the original did before copying.
		byte[] bytes = classifiers.serliazeClassifier(classifier);
		IClassifier restored = classifiers.deserliazeClassifier(bytes);
		System.out.println("serialized to " + bytes.length + " bytes; restored classifier: [yellow, large, 125] -> "
				+ restored.classify(Arrays.asList("yellow", "large", "125")) + "  distribution "
				+ show(restored.getProbabilityDistribution(Arrays.asList("yellow", "large", "125"), 2)));

		// Ratings 1..5 by user and item; the store's lists and map are filled in place.
		DataStoreExample store = new DataStoreExample();
		// Ann has not rated notebook and Dan has rated only matrix and titanic, so these are the
		// unrated pairs that the predictions below ask about.
		rate(store, "ann", "matrix", 5, "alien", 4, "titanic", 1);
		rate(store, "bob", "matrix", 4, "alien", 5, "titanic", 2, "notebook", 1);
		rate(store, "cid", "matrix", 1, "alien", 2, "titanic", 5, "notebook", 4);
		rate(store, "dan", "matrix", 5, "titanic", 2);
		// Item ids are listed separately from the ratings and must cover every item the ratings
		// use.
		store.getItemIds().addAll(Arrays.asList("matrix", "alien", "titanic", "notebook"));
		ItemBasedRecommender recommender = new ItemBasedRecommender(store, 2);
		recommender.train();
		System.out.printf("predict(ann, notebook) = %.3f%n", recommender.predict("ann", "notebook"));
		System.out.printf("predict(dan, alien) = %.3f%n", recommender.predict("dan", "alien"));
		System.out.println("recommendTopN(dan, 3) = " + recommender.recommendTopN("dan", 3));
	}

	/**
	 * Gives each classification as label=probability with three decimals, joined by ", " inside
	 * square brackets; an empty list gives "[]".
	 */
	private static String show(List<IClassification> distribution) {
		return distribution.stream().map(c -> String.format("%s=%.3f", c.getLabel(), c.getProbability()))
				.collect(Collectors.joining(", ", "[", "]"));
	}

	/**
	 * Arguments alternate item name and Integer rating: an odd count throws
	 * ArrayIndexOutOfBoundsException, a non-Integer rating throws ClassCastException, and a
	 * repeated item keeps its last rating; calling twice for one user adds the user twice but
	 * replaces the map.
	 */
	private static void rate(DataStoreExample store, String user, Object... itemsAndRatings) {
		Map<String, Double> ratings = new HashMap<>();
		for (int i = 0; i < itemsAndRatings.length; i += 2) {
			ratings.put((String) itemsAndRatings[i], ((Integer) itemsAndRatings[i + 1]).doubleValue());
		}
		store.getUserIds().add(user);
		store.getAllRatings().put(user, ratings);
	}
}
