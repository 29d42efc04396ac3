/*
 * Runs the concept chain and its single engines on the stored concepts document through the
 * Uima003 helpers, then checks the resulting concepts by span, CUI and other features. Two tests
 * edit the ConceptGroup before SynonymConceptFinder processes the CAS. One test checks the
 * CuiFilter parameters and the multiplier's failure on an unknown type.
 */
package com.ibm.watson.langware.annotators;

import static com.ibm.watson.langware.annotators.Uima003.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.jupiter.api.Test;

/** ConceptAnnotator -> SynonymConceptFinder -> ConceptValueMultiplier -> CuiFilter. */
class ConceptChainTest {

	static final String MED = "com.ibm.watson.hutt.med.Concept";

	@Test
	void chainMapsMergesMultipliesAndFilters() throws Exception {
		CAS cas = run(engine("ConceptChain"), "concepts");
		List<AnnotationFS> concepts = select(cas, MED);
		// The merged synonym concept spans 0-34 and precedes the per-CUI concepts. The two lung
		// and liver entries come from the multiplier, one per entry of a single Multi annotation.
		assertEquals(List.of("0-34 Breast cancer or mammary carcinoma", "0-13 Breast cancer", "17-34 mammary carcinoma",
				"40-45 fever", "67-81 lung and liver", "67-81 lung and liver"), spans(concepts));
		// by CUI, with the overrides of the CUI file ("value" becomes embeddedValue)
		AnnotationFS bc = concepts.get(1);
		// Index 1 is breast cancer at 0-13, mapped by its CUI and carrying the CUI file's
		// overrides.
		assertEquals("C0006142", f(bc, "cui"));
		assertEquals("com.ibm.watson.hutt.umls.Concept by CUI", f(bc, "mappedFrom"));
		assertEquals("BC", f(bc, "code"));
		assertEquals("breast", f(bc, "embeddedValue"));
		// Index 3, fever, is mapped by type instead of by CUI.
		assertEquals("com.ibm.watson.hutt.umls.Concept by type", f(concepts.get(3), "mappedFrom"));
		// the synonym group became one concept with the canonical CUI; the group and its members are gone
		assertEquals("C0006142", f(concepts.get(0), "cui"));
		assertEquals(SynonymConceptFinder.class.getCanonicalName(), f(concepts.get(0), "componentId"));
		assertTrue(select(cas, "com.ibm.watson.langware.ConceptGroup").isEmpty());
		assertEquals(2, select(cas, "com.ibm.watson.hutt.umls.Concept").size());
		// one concept per entry of the Multi annotation
		assertEquals("Lung", f(concepts.get(4), "preferredName"));
		assertEquals("C0023884", f(concepts.get(5), "cui"));
		// the cough concept (C0010200, listed in the CUI file) was filtered out
		assertTrue(concepts.stream().noneMatch(c -> "C0010200".equals(f(c, "cui"))));
	}

	@Test
	void groupNotAllSynonymsKeepsItsConcepts() throws Exception {
		AnalysisEngine finder = engine("SynonymConceptFinder");
		CAS cas = load(finder, "concepts");
		AnnotationFS group = select(cas, "com.ibm.watson.langware.ConceptGroup").get(0);
		List<AnnotationFS> umls = select(cas, "com.ibm.watson.hutt.umls.Concept");
		// Only mammary carcinoma of the two members is a synonym, so the group must leave the UMLS
		// concepts exactly as they were.
		ArrayFS members = cas.createArrayFS(2); // mammary carcinoma (a synonym) and fever (none)
		members.set(0, umls.get(1));
		members.set(1, umls.get(2));
		group.setFeatureValue(group.getType().getFeatureByBaseName("concepts"), members);
		finder.process(cas);
		assertEquals(spans(umls), spans(select(cas, "com.ibm.watson.hutt.umls.Concept")));
	}

	@Test
	void groupGetsTheCanonicalCuiWhateverItsOrder() throws Exception {
		AnalysisEngine finder = engine("SynonymConceptFinder");
		CAS cas = load(finder, "concepts");
		AnnotationFS group = select(cas, "com.ibm.watson.langware.ConceptGroup").get(0);
		List<AnnotationFS> umls = select(cas, "com.ibm.watson.hutt.umls.Concept");
		ArrayFS main = cas.createArrayFS(1), members = cas.createArrayFS(2);
		// The main concept is the non-canonical member, yet the merged concept still takes breast
		// cancer's CUI C0006142.
		main.set(0, umls.get(1)); // mammary carcinoma, then breast cancer (canonical) and itself
		members.set(0, umls.get(0));
		members.set(1, umls.get(1));
		group.setFeatureValue(group.getType().getFeatureByBaseName("mainConcept"), main);
		group.setFeatureValue(group.getType().getFeatureByBaseName("concepts"), members);
		finder.process(cas);
		assertEquals("C0006142", f(select(cas, MED).get(0), "cui"));
	}

	@Test
	void cuiListParameterAndUnknownMultiType() throws Exception {
		// With no CUI file and a list holding only C0015967, the filter removes that CUI alone
		// from the UMLS concepts. The cough CUI C0010200 therefore stays, unlike in the full
		// chain.
		CAS cas = run(engine("CuiFilter", "CuiFile", null, "CuiList", new String[] { "C0015967" },
				"Annotations", new String[] { "com.ibm.watson.hutt.umls.Concept" }), "concepts");
		assertEquals(List.of("C0006142", "C0678222", "C0010200"),
				select(cas, "com.ibm.watson.hutt.umls.Concept").stream().map(c -> f(c, "cui")).toList());

		// A type named in types that the type system lacks makes processing fail with
		// AnalysisEngineProcessException.
		AnalysisEngine multiplier = engine("ConceptValueMultiplier", "types", new String[] { "com.ibm.watson.hutt.med.NoSuchMulti" });
		assertThrows(AnalysisEngineProcessException.class, () -> run(multiplier, "concepts"));
	}
}
