/*
 * Tests a flow controller that picks which delegates run by whether a configured type exists in
 * the CAS type system. routing parses the TypeCheckRouting aggregate, resolves the flow
 * controller's import, and writes typeName into that controller's own settings. All of this must
 * happen before produceAnalysisEngine reads the description.
 */
package com.ibm.watson.langware.annotators;

import static com.ibm.watson.langware.annotators.Uima003.*;
import static org.junit.jupiter.api.Assertions.*;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.flow.FlowControllerDescription;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

class TypeCheckFlowControllerTest {

	static final String M = "com.ibm.watson.hutt.med.";

	/** TypeCheckRouting with the flow controller's typeName set. */
	static AnalysisEngineDescription routing(String typeName) throws Exception {
		AnalysisEngineDescription aggregate = UIMAFramework.getXMLParser()
				.parseAnalysisEngineDescription(new XMLInputSource(DESC + "TypeCheckRouting.xml"));
		// Imports must be resolved first, so that getSpecifier returns the controller descriptor
		// whose settings are edited below.
		aggregate.getFlowControllerDeclaration().resolveImports();
		FlowControllerDescription fc = (FlowControllerDescription) aggregate.getFlowControllerDeclaration().getSpecifier();
		fc.getMetaData().getConfigurationParameterSettings().setParameterValue("typeName", typeName);
		return aggregate;
	}

	@Test
	void routesByTheTypeSystem() throws Exception {
		// the type exists: CancerStageOverrideAE runs, MCategoryAE does not
		CAS cas = run(UIMAFramework.produceAnalysisEngine(routing(M + "OtherCancerStage")), "rules");
		// With the type present, neither CancerStage nor MCategory annotations remain after the
		// run.
		assertTrue(select(cas, M + "CancerStage").isEmpty());
		assertTrue(select(cas, M + "MCategory").isEmpty());
		// the type is missing: only MCategoryAE runs
		cas = run(UIMAFramework.produceAnalysisEngine(routing(M + "NoSuchType")), "rules");
		// With the type absent, one CancerStage is left and the category is "M1".
		assertEquals(1, select(cas, M + "CancerStage").size());
		assertEquals("M1", f(select(cas, M + "MCategory").get(0), "preferredValue"));
	}

	@Test
	void typeNameIsRequired() throws Exception {
		// Building the description with a null typeName succeeds; only producing the engine
		// throws.
		AnalysisEngineDescription aggregate = routing(null);
		assertThrows(ResourceInitializationException.class, () -> UIMAFramework.produceAnalysisEngine(aggregate));
	}
}
