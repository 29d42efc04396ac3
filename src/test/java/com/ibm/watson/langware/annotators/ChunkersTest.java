package com.ibm.watson.langware.annotators;

import static com.ibm.watson.langware.annotators.Uima003.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.jupiter.api.Test;

/** SectionChunker, SectionChunkerMod, LabelChunker, ListChunker and SectionAnnotator. */
class ChunkersTest {

	static final String SENTENCE = "uima.tt.SentenceAnnotation";

	static List<String> sentences(CAS cas) {
		return select(cas, SENTENCE).stream().map(s -> s.getBegin() + "-" + s.getEnd() + ":" + f(s, "sentenceNumber")).toList();
	}

	static List<String> paragraphs(CAS cas) {
		return select(cas, "uima.tt.ParagraphAnnotation").stream().map(s -> s.getBegin() + "-" + s.getEnd() + ":" + f(s, "paragraphNumber")).toList();
	}

	@Test
	void chunkersSplitAndRenumber() throws Exception {
		// one paragraph per section; the section label becomes a sentence of its own
		CAS sections = run(engine("SectionChunker"), "chunkers");
		assertEquals(List.of("0-83:1"), paragraphs(sections));
		assertEquals(List.of("0-8:1", "9-42:2", "43-51:3", "52-60:4", "61-83:5"), sentences(sections));
		// the Mod version rebuilds the paragraphs and renumbers, and leaves the sentences' spans
		CAS mod = run(engine("SectionChunkerMod"), "chunkers");
		assertEquals(List.of("0-83:1"), paragraphs(mod));
		assertEquals(List.of("0-42:1", "43-51:2", "52-60:3", "61-83:4"), sentences(mod));
		// a sentence is split before the record label "Meds"
		assertEquals(List.of("0-22:1", "22-42:2", "43-51:3", "52-60:4", "61-83:5"), sentences(run(engine("LabelChunker"), "chunkers")));

		CAS lists = run(engine("ListChunker"), "chunkers");
		AnnotationFS list = select(lists, "com.ibm.list.List").get(0);
		assertEquals("43-83 numeric", list.getBegin() + "-" + list.getEnd() + " " + f(list, "type"));
		assertEquals(List.of("43-52", "52-83"), select(lists, "com.ibm.list.Item").stream().map(i -> i.getBegin() + "-" + i.getEnd()).toList());

		// the trigger "Plan" inside a sentence splits it; the output annotation copies preferredValue
		CAS annotated = run(engine("SectionAnnotator"), "chunkers");
		assertEquals(List.of("0-42:0", "43-51:1", "52-60:2", "61-68:3", "68-83:4"), sentences(annotated));
		AnnotationFS heading = select(annotated, "com.ibm.watson.hutt.med.SectionHeading").get(0);
		assertEquals("Plan", heading.getCoveredText());
		assertEquals("plan", f(heading, "preferredValue"));
	}
}
