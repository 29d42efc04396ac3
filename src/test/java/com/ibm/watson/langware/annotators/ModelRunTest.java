/*
 * Checks three things: the XMI loader records one model-run annotation listing the annotations it
 * loaded, ModelRunAnnotator rewrites the ruleId of annotations added afterwards but leaves loaded
 * ones alone, and the loader will not initialize without its dev-mode parameter.
 */
package com.ibm.watson.langware.annotators;

import static com.ibm.watson.langware.annotators.Uima003.*;
import static org.junit.jupiter.api.Assertions.*;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceInitializationException;
import org.junit.jupiter.api.Test;

/** XmiLoaderAE (outside the workspace) and ModelRunAnnotator. */
class ModelRunTest {

	static final String FINDING = "com.ibm.watson.hutt.med.Finding";

	@Test
	void loaderRecordsTheModelRunAndTheAnnotatorTagsLaterAnnotations() throws Exception {
		CAS cas = run(engine("XmiLoaderAE"), "modelrun");
		AnnotationFS modelRun = select(cas, "com.ibm.langware.LWModelRun").get(0);
		// inputAnnotations is an FS array. In this sample it holds exactly one loaded Finding,
		// "Fever".
		ArrayFS inputs = (ArrayFS) modelRun.getFeatureValue(modelRun.getType().getFeatureByBaseName("inputAnnotations"));
		assertEquals(1, inputs.size());
		assertEquals("Fever", ((AnnotationFS) inputs.get(0)).getCoveredText());

		Type finding = cas.getTypeSystem().getType(FINDING);
		// This Finding is added after loading, so it is not in inputAnnotations. Its ruleId "r2"
		// becomes "model1(r2)", while the loaded Finding keeps "r1".
		AnnotationFS later = cas.createAnnotation(finding, 0, 5);
		later.setStringValue(finding.getFeatureByBaseName("ruleId"), "r2");
		cas.addFsToIndexes(later);
		engine("ModelRunAnnotator").process(cas);
		assertEquals("model1(r2)", f(later, "ruleId"));
		assertEquals("r1", f(inputs.get(0), "ruleId"));
		// Running the annotator must not add a second model-run annotation.
		assertEquals(1, select(cas, "com.ibm.langware.LWModelRun").size());
	}

	@Test
	void devModeIsRequired() throws Exception {
		// With isDevMode set to null on the descriptor, producing the engine fails during
		// initialization.
		assertThrows(ResourceInitializationException.class, () -> engine("XmiLoaderAE", "isDevMode", null));
	}
}
