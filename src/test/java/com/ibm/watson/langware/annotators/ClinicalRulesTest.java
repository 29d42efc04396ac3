package com.ibm.watson.langware.annotators;

import static com.ibm.watson.langware.annotators.Uima003.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.jupiter.api.Test;

/**
 * CrohnsDisease, CancerStageOverrideAE, MCategoryAE, MutationReconciler, ObservedSiteReconcilerAE,
 * ModifierAnnotator and ComplexConditionMet in one aggregate.
 */
class ClinicalRulesTest {

	static final String M = "com.ibm.watson.hutt.med.";
	static final String MT = "com.ibm.mds.moleculartest.";

	@Test
	void rulesOnOneCase() throws Exception {
		AnalysisEngine ae = engine("ClinicalRules");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		CAS cas;
		System.setOut(new PrintStream(printed, true));
		try {
			cas = run(ae, "rules");
		} finally {
			System.setOut(out);
		}
		assertEquals("suspected", f(select(cas, M + "CrohnsDisease").get(0), "stage"));
		assertTrue(select(cas, M + "CancerStage").isEmpty());
		assertEquals(1, select(cas, M + "OtherCancerStage").size());
		AnnotationFS mcat = select(cas, M + "MCategory").get(0);
		assertEquals("Bone metastasis M1", mcat.getCoveredText() + " " + f(mcat, "preferredValue"));
		// mutations: the wildtype EGFR gives way to the L858R one, the old test is dropped,
		// the indeterminate reference makes KRAS inconclusive
		assertEquals(List.of("EGFR L858R P", "KRAS inconclusive I"), select(cas, MT + "MutationDetails").stream()
				.map(m -> f(m, "gene") + " " + f(m, "mutationType") + " " + f(m, "mutationResult")).toList());
		assertTrue(select(cas, "com.ibm.mda.MolecularTest").isEmpty());
		// same-span sites: the lymph node involvement and the primary tumor lose
		assertEquals(1, select(cas, M + "MetastaticSite").size());
		assertTrue(select(cas, M + "LymphNodeInvolvement").isEmpty());
		assertEquals(1, select(cas, M + "TumorSite").size());
		assertTrue(select(cas, M + "PrimaryTumor").isEmpty());
		assertEquals("possible=uncertain", printed.toString().trim());
		// RF treatment with a thoracic vertebra
		assertEquals("RF ablation", select(cas, M + "RFNeurolysisInvestigational").get(0).getCoveredText());
	}

	@Test
	void sitesOfEqualRankAndNoThoracicVertebra() throws Exception {
		AnalysisEngine ae = engine("ClinicalRules");
		CAS cas = ae.newCAS();
		cas.setDocumentText("liver RF at L4");
		add(cas, M + "MetastaticSite", 0, 5);
		add(cas, M + "ExtendingSite", 0, 5);
		add(cas, M + "RadiofrequencyTreatment", 6, 8);
		add(cas, M + "VertebraLumbar", 12, 14);
		ae.process(cas);
		// MetastaticSite sorts after ExtendingSite, so the extending site stays
		assertTrue(select(cas, M + "MetastaticSite").isEmpty());
		assertEquals(1, select(cas, M + "ExtendingSite").size());
		assertTrue(select(cas, M + "RFNeurolysisInvestigational").isEmpty());
	}

	private static void add(CAS cas, String type, int begin, int end) {
		cas.addFsToIndexes(cas.createAnnotation(cas.getTypeSystem().getType(type), begin, end));
	}
}
