/*
 * Tests the dictionary annotator end to end. engine parses the descriptor from the classpath,
 * overrides filePath and fileType, and produces an engine; csv writes a dictionary file into the
 * per-test temporary directory; terms reads each DictionaryTerm back with the key of its lemma.
 * The cases cover matching over repeated processing, a blank path, failing initialization, and the
 * CSV parser on its own, including merged rows and an unknown encoding.
 */
package com.ibm.langware.custom.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.langware.custom.dictionary.parser.exception.ParserException;
import com.ibm.langware.custom.dictionary.parser.impl.CSVParserImpl;

/** Runs DictionaryAnnotator from its descriptor, with the parameters the test sets. */
class DictionaryAnnotatorTest {

	private static final String TERM = "com.ibm.langware.custom.dictionary.DictionaryTerm";

	/**
	 * JUnit injects a fresh directory for each test; csv always writes dict.csv there, so a second
	 * call within one test overwrites the first.
	 */
	@TempDir
	Path dir;

	private static AnalysisEngine engine(String filePath, String fileType) throws Exception {
		AnalysisEngineDescription desc = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
				DictionaryAnnotatorTest.class.getResource("/com/ibm/langware/custom/dictionary/DictionaryAnnotator.xml")));
		// Settings change on the parsed description before produceAnalysisEngine, so the annotator
		// sees them when it initializes.
		desc.getAnalysisEngineMetaData().getConfigurationParameterSettings().setParameterValue("filePath", filePath);
		desc.getAnalysisEngineMetaData().getConfigurationParameterSettings().setParameterValue("fileType", fileType);
		return UIMAFramework.produceAnalysisEngine(desc);
	}

	/** "covered text=lemma key" of each DictionaryTerm, in index order. */
	private static List<String> terms(CAS cas) {
		List<String> out = new ArrayList<>();
		for (AnnotationFS a : cas.getAnnotationIndex(cas.getTypeSystem().getType(TERM))) {
			FeatureStructure lemma = a.getFeatureValue(a.getType().getFeatureByBaseName("lemma"));
			// lemma is a reference to another feature structure; its key is read through the
			// lemma's own type.
			out.add(a.getCoveredText() + "=" + lemma.getStringValue(lemma.getType().getFeatureByBaseName("key")));
		}
		return out;
	}

	private Path csv(String content) throws Exception {
		return Files.writeString(dir.resolve("dict.csv"), content);
	}

	@Test
	void annotatesEveryOccurrenceOfEachFormWithItsLemma() throws Exception {
		// "lead" is a form of two lemmas: its span is annotated once, for the first lemma.
		AnalysisEngine ae = engine(csv("go,go,went\nmouse,mouse,mice\nlead,lead\nleader,lead\n").toString(), "CSV");
		CAS cas = ae.newCAS();
		cas.setDocumentText("mice went to lead mice");
		ae.process(cas);
		// Results come in text order: both occurrences of "mice" map to mouse, and "to" matches no
		// form.
		assertEquals(List.of("mice=mouse", "went=go", "lead=lead", "mice=mouse"), terms(cas));

		ae.process(cas); // a second run over the same CAS adds no annotation over an identical span
		assertEquals(4, terms(cas).size());
	}

	@Test
	void blankFilePathDoesNothing() throws Exception {
		// A blank path with a null file type still initializes, and processing adds nothing.
		AnalysisEngine ae = engine(" ", null);
		CAS cas = ae.newCAS();
		cas.setDocumentText("mice went");
		ae.process(cas);
		assertEquals(List.of(), terms(cas));
	}

	@Test
	void missingFileOrUnknownFileTypeFailsInitialization() throws Exception {
		String missing = dir.resolve("absent.csv").toString();
		String present = csv("go,went\n").toString();
		assertThrows(ResourceInitializationException.class, () -> engine(missing, "CSV"));
		// The file type is matched case-sensitively: the existing file fails with "csv", while
		// "CSV" works in the other tests.
		assertThrows(ResourceInitializationException.class, () -> engine(present, "csv"));
	}

	@Test
	void csvRowsOfOneLemmaAreMergedAndAnUnknownEncodingFails() throws Exception {
		// a blank line adds no empty form (the annotator never ends on one)
		CSVParserImpl parser = new CSVParserImpl();
		// Empty fields and the blank line add no forms, and the two "go" rows merge into one
		// entry.
		Dictionary d = parser.parse(new ByteArrayInputStream("go,goes,,\n\ngo,went\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals(Map.of("go", Set.of("go", "goes", "went")), d.getData());

		parser.setEncoding("no-such-charset");
		// setEncoding accepts the unknown name; the ParserException comes from parse, even on
		// empty input.
		assertThrows(ParserException.class, () -> parser.parse(new ByteArrayInputStream(new byte[0])));
	}
}
