/*
 * Runs the Reshaping aggregate on one sample and checks each member annotator's effect on the
 * resulting CAS. It also checks MappingAnnotator alone with explicit mapFrom/mapTo rules. Finally
 * it checks how configuration errors surface: a missing parameter fails at engine creation, while
 * an unknown type or feature fails only at process time, with an exact message.
 */
package com.ibm.watson.langware.annotators;

import static com.ibm.watson.langware.annotators.Uima003.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.StringArrayFS;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceInitializationException;
import org.junit.jupiter.api.Test;

/**
 * ConfidenceMapper, FeatureFlattener, FSArrayToStringArray, FeaturePromoter, DocumentOrderAnnotator,
 * ConditionalCleanupAE, CrossReferenceAnnotator and MappingAnnotator in one aggregate.
 */
class ReshapingTest {

	/**
	 * Prefix of the medical types, joined with simple names such as "Finding" or "Condition".
	 */
	static final String M = "com.ibm.watson.hutt.med.";

	@Test
	void aggregateReshapesTheAnnotations() throws Exception {
		CAS cas = run(engine("Reshaping"), "reshaping");
		List<AnnotationFS> findings = select(cas, M + "Finding");
		// Findings come back in index order, with fever before smoker in the sample text.
		AnnotationFS fever = findings.get(0), smoker = findings.get(1);
		// ConfidenceMapper: a number is copied, other text is not
		assertEquals("0.75", f(fever, "confidence"));
		// "0.0" is what an unset float feature reads as, so the smoker's confidence was never
		// written.
		assertEquals("0.0", f(smoker, "confidence"));
		// FeatureFlattener: the first concept's features are copied up, the reference is cleared
		assertEquals("C0015967", f(fever, "cui"));
		assertNull(fever.getFeatureValue(fever.getType().getFeatureByBaseName("concept")));
		// FSArrayToStringArray
		StringArrayFS names = (StringArrayFS) fever.getFeatureValue(fever.getType().getFeatureByBaseName("names"));
		// The FS array of concepts has become a string array of their names, one entry for the one
		// concept.
		assertArrayEquals(new String[] { "Fever" }, names.toArray());
		// DocumentOrderAnnotator
		assertEquals("1", f(fever, "order"));
		assertEquals("2", f(smoker, "order"));
		// FeaturePromoter: the concept takes the diagnosis' span and its site
		AnnotationFS pneumonia = select(cas, M + "Concept").get(0);
		assertEquals("pneumonia of the left lung", pneumonia.getCoveredText());
		assertEquals("left lung", ((AnnotationFS) pneumonia.getFeatureValue(pneumonia.getType().getFeatureByBaseName("site"))).getCoveredText());
		// ConditionalCleanupAE
		assertTrue(select(cas, M + "MultiConcept").isEmpty());
		// CrossReferenceAnnotator: "See above." opens its sentence, so it refers to the sentence before
		List<AnnotationFS> props = select(cas, M + "QualityProperty");
		assertEquals("true", f(props.get(0), "crossReferenced"));
		// assertNull shows the second property's feature was left unset, not set to "false".
		assertNull(f(props.get(1), "crossReferenced"));
		// MappingAnnotator: Finding with cui C0015967 -> Condition, all features copied, code set
		AnnotationFS condition = select(cas, M + "Condition").get(0);
		// spans gives "begin-end text", so the Condition has the Finding's own span, 0-5 over
		// "Fever".
		assertEquals("0-5 Fever", spans(List.of(condition)).get(0));
		assertEquals("FEVER", f(condition, "code"));
		assertEquals("Fever", f(condition, "preferredName"));
		assertEquals("r1", f(condition, "ruleId"));
		// mappedFrom records the source type name and componentId records the annotator that made
		// the copy.
		assertEquals(M + "Finding", f(condition, "mappedFrom"));
		assertEquals("MappingAnnotator", f(condition, "componentId"));
	}

	@Test
	void mappingCopiesNumbersAsNumbers() throws Exception {
		// Maps each Finding whose ruleId is r1 to a new Finding with confidence set to 0.5.
		CAS cas = run(engine("MappingAnnotator", "mapFrom", new String[] { "(" + M + "Finding:ruleId=r1+*)" },
				"mapTo", new String[] { "(" + M + "Finding:confidence=0.5)" }), "reshaping");
		// The copy is told apart from its source by a ruleId ending in "(r1)". get() fails the
		// test if there is no such copy.
		AnnotationFS copy = select(cas, M + "Finding").stream().filter(a -> f(a, "ruleId").endsWith("(r1)")).findFirst().get();
		// Both numeric features read back as plain numbers: order "0" and confidence "0.5".
		assertEquals("0", f(copy, "order"));
		assertEquals("0.5", f(copy, "confidence"));
	}

	@Test
	void missingParameterAndMissingType() throws Exception {
		// A required parameter set to null makes engine creation fail before any CAS is seen.
		assertThrows(ResourceInitializationException.class, () -> engine("DocumentOrderAnnotator", "FeatureName", null));
		assertThrows(ResourceInitializationException.class, () -> engine("DocumentDate", "dateAgoType", null));
		// A bad TypeName or FeatureName passes initialization and fails in process, and the
		// message names the type or feature exactly.
		AnalysisEngineProcessException e = assertThrows(AnalysisEngineProcessException.class,
				() -> run(engine("DocumentOrderAnnotator", "TypeName", M + "NoSuchType"), "reshaping"));
		assertEquals("The type " + M + "NoSuchType is not in the type system.", e.getMessage());
		e = assertThrows(AnalysisEngineProcessException.class,
				() -> run(engine("DocumentOrderAnnotator", "FeatureName", "noSuchFeature"), "reshaping"));
		assertEquals("The type " + M + "Finding has no feature noSuchFeature.", e.getMessage());
	}
}
