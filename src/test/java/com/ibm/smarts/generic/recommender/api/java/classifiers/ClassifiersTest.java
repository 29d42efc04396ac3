/*
 * Exercises the classifier API end to end. Classifiers picks an implementation from an engine name
 * and a classifier type, and the resulting IClassifier is trained from a CSV data set and a JSON
 * feature spec, given either as file paths or as streams. Input vectors list the feature values in
 * spec order (color, size, weight), with numbers passed as strings. The tests cover single and
 * bulk classification, ranked probability distributions cut to a topX, the errors raised for
 * values unseen in training, retraining, and a serialize/deserialize round trip that must
 * reproduce probabilities exactly.
 */
package com.ibm.smarts.generic.recommender.api.java.classifiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline.ValueNotInTrainingDataException;

/** The one-vs-all logistic regression classifier, trained from a CSV and a JSON feature spec the tests write. */
class ClassifiersTest {

	/**
	 * Eight rows across three labels. The first column is the label and the rest are features;
	 * apples, bananas and grapes are far apart in weight and size, so each test vector has a clear
	 * answer.
	 */
	private static final String CSV = String.join("\n", "fruit,color,size,weight",
			"apple,red,medium,150", "apple,red,medium,170", "apple,green,medium,160",
			"banana,yellow,large,120", "banana,yellow,large,130",
			"grape,purple,small,5", "grape,green,small,4", "grape,purple,small,6");
	/**
	 * Size is ordinal with the order small, medium, large given by its options, so a size outside
	 * this list, such as "huge", is rejected. Color is unordered and weight is numeric.
	 */
	private static final String SPEC = "{\"Features\":[{\"name\":\"color\",\"type\":\"CATEGORICAL_NONORDINAL\"},"
			+ "{\"name\":\"size\",\"type\":\"CATEGORICAL_ORDINAL\",\"options\":[\"small\",\"medium\",\"large\"]},"
			+ "{\"name\":\"weight\",\"type\":\"NUMERICAL\"}]}";

	/**
	 * JUnit gives each test a fresh directory, so the files written by one test never reach
	 * another.
	 */
	@TempDir
	Path dir;

	/**
	 * Reduces a distribution to its labels so that rankings can be compared without their
	 * probabilities.
	 */
	private static List<String> labels(List<IClassification> distribution) {
		return distribution.stream().map(IClassification::getLabel).collect(Collectors.toList());
	}

	/**
	 * Feeds the stream overload of train, which reads the same text as the file overload.
	 */
	private static InputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void trainsFromCsvAndSpecFilesAndClassifiesNewVectors() throws Exception {
		Path csv = Files.writeString(dir.resolve("fruit.csv"), CSV);
		Path spec = Files.writeString(dir.resolve("spec.json"), SPEC);
		IClassifier classifier = new Classifiers("native").getClassifier("OVA_LOGISTIC_REGRESSION");
		classifier.train(csv.toString(), SupportedFileFormats.CSV, spec.toString());

		assertEquals("apple", classifier.classify(Arrays.asList("red", "medium", "155")));
		assertEquals("banana", classifier.classify(Arrays.asList("yellow", "large", "125")));
		assertEquals("grape", classifier.classify(Arrays.asList("purple", "small", "5")));

		// A topX of -1 returns every label; here that is all three, ranked by descending
		// probability.
		List<IClassification> all = classifier.getProbabilityDistribution(Arrays.asList("purple", "small", "5"), -1);
		assertEquals("grape", all.get(0).getLabel());
		assertEquals(3, all.size());
		assertTrue(all.get(0).getProbability() >= all.get(1).getProbability() && all.get(1).getProbability() >= all.get(2).getProbability());
		// A topX of 2 must equal the first two entries of the full ranking.
		assertEquals(labels(all.subList(0, 2)), labels(classifier.getProbabilityDistribution(Arrays.asList("purple", "small", "5"), 2)));

		// bulk calls: topX entries per vector, one after the other
		List<List<?>> vectors = Arrays.asList(Arrays.asList("red", "medium", "155"), Arrays.asList("yellow", "large", "125"));
		assertEquals(List.of("apple", "banana"), labels(classifier.classifyBulk(vectors)));
		// The bulk distribution is one flat list: 2 vectors times topX 2 gives 4 entries.
		assertEquals(4, classifier.getProbabilityDistributionBulk(vectors, 2).size());
	}

	@Test
	void valuesNotSeenInTrainingFail() throws Exception {
		IClassifier classifier = new Classifiers("native").getClassifier("OVA_LOGISTIC_REGRESSION");
		classifier.train(stream(CSV), SupportedFileFormats.CSV, stream(SPEC));

		// An unseen color raises ValueNotInTrainingDataException, while a size outside the ordinal
		// options raises IllegalArgumentException instead.
		assertThrows(ValueNotInTrainingDataException.class, () -> classifier.classify(Arrays.asList("blue", "small", "5")));
		assertThrows(IllegalArgumentException.class, () -> classifier.classify(Arrays.asList("red", "huge", "5")));
		List<List<?>> bulk = List.of(Arrays.asList("blue", "small", "5"));
		// The bulk call wraps the per-vector failure in a ClassifierException and keeps the
		// original exception as its cause.
		ClassifierException e = assertThrows(ClassifierException.class, () -> classifier.classifyBulk(bulk));
		assertTrue(e.getCause() instanceof ValueNotInTrainingDataException);
	}

	@Test
	void aClassifierTrainedAgainGivesTheSameAnswers() throws Exception {
		IClassifier classifier = new Classifiers("native").getClassifier("OVA_LOGISTIC_REGRESSION");
		classifier.train(stream(CSV), SupportedFileFormats.CSV, stream(SPEC));
		// A second train on the same instance must still classify correctly.
		classifier.train(stream(CSV), SupportedFileFormats.CSV, stream(SPEC));
		assertEquals("grape", classifier.classify(Arrays.asList("purple", "small", "5")));
	}

	@Test
	void aSerializedClassifierGivesTheSameAnswers() throws Exception {
		Classifiers classifiers = new Classifiers(Generic_recommnder_impl.NATIVE);
		IClassifier classifier = classifiers.getClassifier(ClassifierType.DEFAULT);
		classifier.train(stream(CSV), SupportedFileFormats.CSV, stream(SPEC));

		// The serialized form is read back by the same Classifiers instance that wrote it.
		IClassifier restored = classifiers.deserliazeClassifier(classifiers.serliazeClassifier(classifier));

		for (List<String> v : List.of(List.of("red", "medium", "155"), List.of("green", "small", "4"))) {
			List<IClassification> before = classifier.getProbabilityDistribution(v, -1);
			List<IClassification> after = restored.getProbabilityDistribution(v, -1);
			assertEquals(labels(before), labels(after));
			for (int i = 0; i < before.size(); i++) {
				// Exact double equality with no tolerance, so the restored model must compute
				// identical numbers.
				assertEquals(before.get(i).getProbability(), after.get(i).getProbability());
			}
		}
	}

	@Test
	void onlyTheNativeOneVsAllClassifierIsBuiltAndTrainingNeedsItsFiles() {
		// Only the "native" engine is accepted; the spark engine fails already in the constructor.
		assertThrows(UnsupportedOperationException.class, () -> new Classifiers("spark"));
		Classifiers classifiers = new Classifiers("native");
		assertThrows(UnsupportedOperationException.class, () -> classifiers.getClassifier("NAIVE_BAYES"));
		// An unknown type name falls back to the same implementation class as
		// OVA_LOGISTIC_REGRESSION, while NAIVE_BAYES is refused outright.
		assertEquals(classifiers.getClassifier("OVA_LOGISTIC_REGRESSION").getClass(), classifiers.getClassifier("no such type").getClass());

		IClassifier classifier = classifiers.getClassifier("OVA_LOGISTIC_REGRESSION");
		String missing = dir.resolve("absent.csv").toString();
		// The path names a file that was never written, and training reports this as a
		// DatasetException.
		assertThrows(DatasetException.class, () -> classifier.train(missing, SupportedFileFormats.CSV, missing));
	}
}
