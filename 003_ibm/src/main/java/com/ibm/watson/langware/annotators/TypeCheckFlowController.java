/*
 * Routes each CAS to one of two delegates, chosen by whether a configured type name is declared in
 * the CAS type system, and then ends that CAS's flow. initialize reads the required type name and
 * the two delegate keys, falling back to default keys. computeFlow hands these values to a new
 * TypeCheckFlow for each CAS. Its next() returns one SimpleStep for the chosen key and then a
 * FinalStep.
 */
package com.ibm.watson.langware.annotators;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.flow.CasFlowController_ImplBase;
import org.apache.uima.flow.CasFlow_ImplBase;
import org.apache.uima.flow.FinalStep;
import org.apache.uima.flow.Flow;
import org.apache.uima.flow.FlowControllerContext;
import org.apache.uima.flow.SimpleStep;
import org.apache.uima.flow.Step;
import org.apache.uima.resource.ResourceInitializationException;

public class TypeCheckFlowController extends CasFlowController_ImplBase  {

	private static final String MISSING_TYPE_DEFAULT = "missingType";
	private static final String HAS_TYPE_DEFAULT = "hasType";
	private static final String MISSING_TYPE_KEY = "missingTypeKey";
	private static final String HAS_TYPE_KEY = "hasTypeKey";
	private static final String TYPE_NAME = "typeName";
	private String typeName;
	private String hasTypeKey;
	private String missingTypeKey;
	
	
	public void initialize(FlowControllerContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		// The type name is required; if it is absent, initialization fails with a
		// CONFIG_SETTING_ABSENT error.
		typeName = (String)aContext.getConfigParameterValue(TYPE_NAME);
		if (typeName == null) {
			throw new ResourceInitializationException(ResourceInitializationException.CONFIG_SETTING_ABSENT, new Object[] { "typeToCheck" });
		}
		// Unset delegate keys fall back to "hasType" and "missingType".
		hasTypeKey = (String)aContext.getConfigParameterValue(HAS_TYPE_KEY);
		if (hasTypeKey == null) {
			hasTypeKey = HAS_TYPE_DEFAULT;
		}
		missingTypeKey = (String)aContext.getConfigParameterValue(MISSING_TYPE_KEY);
		if (missingTypeKey == null) {
			missingTypeKey = MISSING_TYPE_DEFAULT;
		}
		
	}
	
	public Flow computeFlow(CAS aCAS) throws AnalysisEngineProcessException {
		TypeCheckFlow flow;
		
		
		// Each CAS gets its own flow because isComplete records progress for that CAS only.
		flow = new TypeCheckFlow(typeName, hasTypeKey, missingTypeKey);
		return flow;
	}

	public static class TypeCheckFlow extends CasFlow_ImplBase {
		boolean isComplete = false;
		String typeName = null;
		String hasTypeKey = null;
		String missingTypeKey = null;
		public TypeCheckFlow(String typeName, String hasTypeKey, String missingTypeKey) {
			this.typeName = typeName;
			this.hasTypeKey = hasTypeKey;
			this.missingTypeKey = missingTypeKey;
		}
		
		/**
		 * The first call picks a delegate and sets isComplete, and every later call returns a
		 * FinalStep, so each CAS visits at most one delegate.
		 */
		public Step next() throws AnalysisEngineProcessException {
			Step step = null;
			if (isComplete) {
				step = new FinalStep();
			} else {
				String key = checkWhichStepIsNecessary();
				step = new SimpleStep(key);
				isComplete = true;
			}
			return step;
		}
		private String checkWhichStepIsNecessary() {
			String key = null;

			// Only the type system is checked, so a declared type with zero instances in this CAS
			// still routes to hasTypeKey.
			Type t = getCas().getTypeSystem().getType(typeName);
			if (t != null) {
				key = hasTypeKey;
			} else {
				key = missingTypeKey;
			}
			return key;
		}
	}
	
}
