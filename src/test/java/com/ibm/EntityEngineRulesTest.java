/*
 * Checks the Hebrew entity engine end to end. The @BeforeAll step initialises EntityExtractor
 * once, and every test then goes through its shared singleton. Some tests chunk a sentence with
 * getChunks, which returns a list of sentences, each a map of chunks kept in insertion order.
 * Others call ExtractEntities, which returns scored NamedEntity objects. The assertions pin chunk
 * boundaries, chunk types and which entity texts survive scoring.
 */
package com.ibm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Chunking and entity scoring over the shipped sample data. */
class EntityEngineRulesTest {

	@BeforeAll
	static void load() {
		// init must run before any getInstance call, and every test shares the state it loads.
		EntityExtractor.init();
	}

	@Test
	void chunkerKeepsANameWithItsTitleAndSplitsAtTheVerbAndPreposition() {
		List<LinkedHashMap<Integer, Chunk>> sentences = EntityExtractor.getInstance().getChunks("מר דוד כהן גר בתל אביב.");
		assertEquals(1, sentences.size());
		// Chunk text is trimmed because it may carry surrounding spaces, and the map's insertion
		// order gives the chunk order.
		List<String> texts = sentences.get(0).values().stream().map(c -> c.Text.trim()).collect(Collectors.toList());
		assertEquals("מר דוד כהן", texts.get(0), texts.toString());
		assertTrue(texts.contains("גר") && texts.contains("ב"), texts.toString());
	}

	@Test
	void aParticipleIsANounAfterATitleAndAnAdjectiveAfterAMatchingNoun() {
		Chunk titled = EntityExtractor.getInstance().getChunks("מר עובד.").get(0).values().iterator().next();
		assertEquals("מר עובד", titled.Text.trim());
		assertEquals(ChunkType.Nominal, titled.Attributes.Type);
		Chunk noun = EntityExtractor.getInstance().getChunks("חברה עובד.").get(0).values().iterator().next();
		// The last sub-chunk holds the second word, and its type depends on the noun in front of
		// it.
		assertEquals(ChunkType.Adjectival, noun.SubChunks.get(noun.SubChunks.size() - 1).Attributes.Type);
	}

	@Test
	void knownNamesScoreAsTheirTypeAndUnknownOnesNeedContext() {
		List<NamedEntity> found = EntityExtractor.getInstance().ExtractEntities("פגש את ירושלים ואת פלוני.");
		List<String> texts = found.stream().map(e -> e.Text + "/" + e.Type).collect(Collectors.toList());
		assertTrue(texts.contains("ירושלים/Location"), texts.toString());
		// The unknown word must yield no entity at all, of any type.
		assertTrue(texts.stream().noneMatch(t -> t.startsWith("פלוני")), texts.toString());
	}

	@Test
	void aPersonFirstNameWithALastNameMakesAPersonWithoutTitle() {
		List<NamedEntity> found = EntityExtractor.getInstance().ExtractEntities("היום משה לוי גר שם.");
		// Only the two-word name comes out, and the other words yield no entity.
		assertEquals(1, found.size(), found.toString());
		assertEquals(AbstractEntity.EntityType.Person, found.get(0).Type);
		assertEquals("משה לוי", found.get(0).Text);
	}
}
