/*
 * Tests the sentiment annotator by faking its upstream input. fill writes sentences, tokens, Topic
 * and Category annotations for topic words, and SentimentWord annotations straight into a CAS. The
 * engine produced from the classpath descriptor processes that CAS, and found renders each result
 * as covered text, topic, sentiment words and, where present, the sentiment value. The cases cover
 * the three polarities and the deletion mark, the token window and the limit set by the next
 * category, and output to en-prefixed types when the CAS has them.
 */
package com.ibm.langware.sentiment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.metadata.TypeDescription;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

/** Runs SentimentAnno from its descriptor on CASes whose sentences, tokens, topics and sentiment words the test adds. */
class SentimentAnnoTest {

	private static final String PKG = "com.ibm.langware.sentiment.";
	/**
	 * Maps a topic word to the lemma key put on its Topic, which appears as the topic field;
	 * "screen" therefore reports display.
	 */
	private static final Map<String, String> TOPICS = Map.of("battery", "battery", "screen", "display", "camera", "camera", "price", "price");
	/**
	 * Maps a sentiment word to the triggerType set on its SentimentWord.
	 */
	private static final Map<String, String> WORDS = Map.of("great", "positive", "good", "positive", "awful", "negative", "bad", "negative", "fragile", "negative");

	private static AnalysisEngineDescription descriptor() throws Exception {
		return UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
				new XMLInputSource(SentimentAnnoTest.class.getResource("/com/ibm/langware/sentiment/SentimentAnno.xml")));
	}

	/** Sentences end at '.', every word is a token; topic words get a Topic and a Category over it, sentiment words a SentimentWord. */
	private static void fill(CAS cas, String text, String deletedSentenceWord) {
		cas.setDocumentText(text);
		// A sentence runs from a character that is neither space nor dot up to and including the
		// next dot, so the space after each '.' is outside every sentence.
		Matcher s = Pattern.compile("[^. ][^.]*\\.").matcher(text);
		while (s.find()) {
			cas.addFsToIndexes(cas.createAnnotation(type(cas, "uima.tt.SentenceAnnotation"), s.start(), s.end()));
			// A sentence containing the given word also gets a Mark4Deletion over exactly its
			// span; a null word marks nothing.
			if (deletedSentenceWord != null && s.group().contains(deletedSentenceWord)) {
				cas.addFsToIndexes(cas.createAnnotation(type(cas, "com.ibm.langware.npcsa.en.Mark4Deletion"), s.start(), s.end()));
			}
		}
		Matcher w = Pattern.compile("\\w+").matcher(text);
		while (w.find()) {
			cas.addFsToIndexes(cas.createAnnotation(type(cas, "uima.tt.TokenAnnotation"), w.start(), w.end()));
			String word = w.group();
			if (TOPICS.containsKey(word)) {
				// The lemma is not added to the indexes; it is reachable only through the Topic's
				// lemma feature.
				FeatureStructure lemma = cas.createFS(type(cas, "uima.tt.Lemma"));
				lemma.setStringValue(type(cas, "uima.tt.Lemma").getFeatureByBaseName("key"), TOPICS.get(word));
				AnnotationFS topic = cas.createAnnotation(type(cas, PKG + "Topic"), w.start(), w.end());
				topic.setFeatureValue(topic.getType().getFeatureByBaseName("lemma"), lemma);
				cas.addFsToIndexes(topic);
				// Each Category holds a one-element array with the Topic at the same span.
				ArrayFS list = cas.createArrayFS(1);
				list.set(0, topic);
				AnnotationFS category = cas.createAnnotation(type(cas, PKG + "Category"), w.start(), w.end());
				category.setFeatureValue(category.getType().getFeatureByBaseName("topicList"), list);
				cas.addFsToIndexes(category);
			}
			if (WORDS.containsKey(word)) {
				AnnotationFS sw = cas.createAnnotation(type(cas, PKG + "SentimentWord"), w.start(), w.end());
				sw.setStringValue(sw.getType().getFeatureByBaseName("triggerType"), WORDS.get(word));
				cas.addFsToIndexes(sw);
			}
		}
	}

	/**
	 * getType returns null for a name the type system lacks.
	 */
	private static Type type(CAS cas, String name) {
		return cas.getTypeSystem().getType(name);
	}

	/** "covered text|topic|sentimentWord" of each annotation of the type, plus "|sentiment" where the type has it. */
	private static List<String> found(CAS cas, String typeName) {
		List<String> out = new ArrayList<>();
		for (AnnotationFS a : cas.getAnnotationIndex(type(cas, typeName))) {
			// Features are looked up on the annotation's own type, so the same rendering serves
			// plain and en-prefixed types.
			String s = a.getCoveredText() + "|" + a.getStringValue(a.getType().getFeatureByBaseName("topic"))
					+ "|" + a.getStringValue(a.getType().getFeatureByBaseName("sentimentWord"));
			// getFeatureByBaseName gives null when the type lacks the feature, so the fourth field
			// appears only on types that have sentiment.
			if (a.getType().getFeatureByBaseName("sentiment") != null) {
				s += "|" + a.getStringValue(a.getType().getFeatureByBaseName("sentiment"));
			}
			out.add(s);
		}
		return out;
	}

	@Test
	void writesPositiveNegativeAndAmbivalentSentimentsOverTopicsButNotInDeletedSentences() throws Exception {
		AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(descriptor());
		CAS cas = ae.newCAS();
		// The price sentence is marked for deletion, so its "bad" shows up in none of the result
		// lists.
		fill(cas, "The battery is great. The screen is awful. The camera is great but fragile. The price is bad.", "price");
		ae.process(cas);

		assertEquals(List.of("battery|battery|great"), found(cas, PKG + "PositiveSentiment"));
		assertEquals(List.of("screen|display|awful"), found(cas, PKG + "NegativeSentiment"));
		// Both sentiment words of one sentence are joined with "; ", and their mixed polarity
		// gives AmbivalentSentiment.
		assertEquals(List.of("camera|camera|great; fragile"), found(cas, PKG + "AmbivalentSentiment"));
		// Sentiment gathers all three results in text order, with the polarity in its sentiment
		// feature.
		assertEquals(List.of("battery|battery|great|positive", "screen|display|awful|negative", "camera|camera|great; fragile|ambivalent"),
				found(cas, PKG + "Sentiment"));
	}

	@Test
	void countsSentimentsOnlyWithinTheWindowAndUpToTheNextCategory() throws Exception {
		AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(descriptor()); // rightWordNumber = leftWordNumber = 5
		CAS cas = ae.newCAS();
		// 5 tokens lie between "battery" and "good"; "good" lies right of "screen" and left of "camera",
		// "bad" only right of "camera".
		fill(cas, "The battery is so very very very good. The screen good camera bad.", null);
		ae.process(cas);

		// "good" goes to "screen", the category just before it, while battery gets nothing.
		assertEquals(List.of("screen|display|good"), found(cas, PKG + "PositiveSentiment"));
		// camera counts "good" to its left and "bad" to its right, reported as "bad; good"; the
		// mixed polarity makes it ambivalent.
		assertEquals(List.of("camera|camera|bad; good"), found(cas, PKG + "AmbivalentSentiment"));
		// No topic ends up with only negative words.
		assertEquals(List.of(), found(cas, PKG + "NegativeSentiment"));
	}

	@Test
	void writesTheEnTypesWhenTheTypeSystemHasThem() throws Exception {
		AnalysisEngineDescription desc = descriptor();
		AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(desc);
		TypeSystemDescription en = UIMAFramework.getResourceSpecifierFactory().createTypeSystemDescription();
		for (String name : Arrays.asList("PositiveSentiment", "Sentiment")) {
			// Only two en types are added, each with string features topic and sentimentWord, plus
			// sentiment on Sentiment.
			TypeDescription t = en.addType(PKG + "en." + name, "", CAS.TYPE_NAME_ANNOTATION);
			t.addFeature("topic", "", CAS.TYPE_NAME_STRING);
			t.addFeature("sentimentWord", "", CAS.TYPE_NAME_STRING);
			if (name.equals("Sentiment")) {
				t.addFeature("sentiment", "", CAS.TYPE_NAME_STRING);
			}
		}
		// The CAS is built from the engine's descriptor merged with the extra types rather than by
		// ae.newCAS(), so the engine processes a CAS with a larger type system than its own.
		CAS cas = CasCreationUtils.createCas(Arrays.asList(desc, en));
		fill(cas, "The battery is great.", null);
		ae.process(cas);

		assertEquals(List.of("battery|battery|great"), found(cas, PKG + "en.PositiveSentiment"));
		assertEquals(List.of("battery|battery|great|positive"), found(cas, PKG + "en.Sentiment"));
		// When the en type exists, the annotation is written there instead of to the plain type.
		assertEquals(List.of(), found(cas, PKG + "PositiveSentiment"));
	}
}
