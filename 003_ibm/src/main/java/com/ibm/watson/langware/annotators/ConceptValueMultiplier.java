/*
 * Expands each annotation of the configured types into one new annotation per entry of its
 * concepts array. initialize stores the type names, and process walks all their indexes through
 * one aggregate iterator. For each entry, makeConceptValue builds a low-level feature structure
 * that takes cui and preferredName from the concept, and begin, end and the other primitive
 * features from the original annotation. New structures are only collected as addresses during the
 * walk and are added to the index repository after it ends.
 */
package com.ibm.watson.langware.annotators;

import com.ibm.watson.langware.util.AggregateIterator;
import com.ibm.watson.langware.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Splits the concepts feature of the configured annotation types: for every entry of the concepts array
 * an annotation is created whose type is the original type name with "Multi" removed.
 */
public class ConceptValueMultiplier extends JCasAnnotator_ImplBase {

	/**
	 * Type names from the "types" parameter; this stays null when the parameter is absent.
	 */
	private List<String> types;
	private Logger logger;

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		logger = aContext.getLogger();

		String[] typesArray = (String[]) aContext.getConfigParameterValue("types");
		if (typesArray != null){
			types = Arrays.asList(typesArray);
		}
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		// Addresses of the created feature structures, held back so that nothing is indexed while
		// the configured indexes are still being iterated.
		List<Integer> resultingAnnotations = new ArrayList<Integer>();

		List<AnnotationIndex<Annotation>> indexes = loadIndexes(jcas);
		AggregateIterator<Annotation> iterator = new AggregateIterator<Annotation>(indexes);

		while (iterator.hasNext()) {
			Annotation annotation = iterator.next();

			Feature conceptsFeature = annotation.getType().getFeatureByBaseName("concepts");
			FeatureStructure conceptsFS = annotation.getFeatureValue(conceptsFeature);
			// Annotations with no concepts value, or whose value is not an array, produce nothing.
			if (conceptsFS == null) { continue; }
			if (!conceptsFS.getType().isArray()){ continue; }
			FSArray concepts = (FSArray) conceptsFS;

			if (concepts.size() == 0){
				continue;
			}

			for (int i = 0;i < concepts.size(); i++) {
				FeatureStructure concept = concepts.get(i);
				int newAddress = makeConceptValue(jcas, annotation, concept);
				// A zero address means the target type was not found, so that concept is skipped.
				if (newAddress > 0) {
					resultingAnnotations.add(newAddress);
				}
			}
		}
		
		// A failing address is logged and skipped, and the remaining addresses are still indexed.
		for (Integer resultingAnnotation : resultingAnnotations) {
					try {
						LowLevelIndexRepository repository = jcas.getLowLevelIndexRepository();
						repository.ll_addFS(resultingAnnotation);
					} catch(NullPointerException e) {
						logger.log(Level.WARNING,
								"Could not multiply annotation. The features may not be compatible. Please make sure the features match in both types.");
					}
		}
	}

	private List<AnnotationIndex<Annotation>> loadIndexes(JCas jcas) throws AnalysisEngineProcessException {

		List<AnnotationIndex<Annotation>> indexes = new ArrayList<AnnotationIndex<Annotation>>();

		// One unknown type name aborts the whole document with an exception rather than being
		// skipped.
		for (String type : types) {
			Type annotationType = jcas.getTypeSystem().getType(type);
			if (annotationType == null) {
				String msg = "Type " + type
						+ " was not found in the type system. "
						+ "Please add it in order for the ConceptValue Multiplier to work.";
				logger.log(Level.WARNING, msg);
				throw new AnalysisEngineProcessException(new Exception(msg));
			}
			indexes.add(jcas.getAnnotationIndex(annotationType));
		}
		return indexes;
	}
	
	private int makeConceptValue(JCas cas, Annotation originalAnnotation, FeatureStructure concept) {

		LowLevelCAS llCas = cas.getLowLevelCas();
		LowLevelTypeSystem typeSystem = llCas.ll_getTypeSystem();
		
		// Every occurrence of "Multi" in the type's name is removed, so an annotation of type
		// "x.ConceptMulti" yields an "x.Concept" annotation, and that type must exist in the type
		// system.
		String resultingType = originalAnnotation.getType().toString().replace("Multi", "");
		int lowLevelCode = typeSystem.ll_getCodeForTypeName(resultingType);
		if (lowLevelCode == 0) {

			logger.log(Level.WARNING, "Type " + resultingType
							+ " is not known in the current type system, it is required by the ConceptValue Multiplier.");
			return 0;
		}

		int llAddr = ((CASImpl) llCas).ll_createFSAnnotCheck(lowLevelCode);

		Utils.setLowLevelFeatureValue(llCas, llAddr, resultingType, "cui",
								Utils.getFeatureValue(concept, "cui", logger), logger);
		Utils.setLowLevelFeatureValue(llCas, llAddr,resultingType, "preferredName",
								Utils.getFeatureValue(concept, "preferredName", logger), logger);		


		// componentId records this class's canonical name as the producer.
		Utils.setLowLevelFeatureValue(llCas, llAddr, resultingType, "componentId", this
								.getClass().getCanonicalName(), logger);

		int beginCode = typeSystem.ll_getCodeForFeatureName(originalAnnotation.getType() + ":begin");
		llCas.ll_setIntValue(llAddr, beginCode, originalAnnotation.getBegin());

		int endCode = typeSystem.ll_getCodeForFeatureName(resultingType + ":end");
		llCas.ll_setIntValue(llAddr, endCode, originalAnnotation.getEnd());
		
		// These copies are written after cui and preferredName are set, so if the original type
		// has primitive features with those names, its values are written last.
		List<Feature> featuresToCopyFromOriginal = originalAnnotation.getType().getFeatures();

		for (Feature feature : featuresToCopyFromOriginal) {
			String featureName = feature.getShortName();
			
			// sofa is skipped, and begin and end were already set above.
			if (featureName.equals("sofa") || featureName.equals("begin") || featureName.equals("end")) { continue; }
			// Arrays and references, including the concepts array itself, are not copied.
			if (!feature.getRange().isPrimitive()) { continue; }

			// Values are passed as strings and written through the same helper used for cui.
			String featureValue = originalAnnotation.getFeatureValueAsString(feature);

			Utils.setLowLevelFeatureValue(llCas, llAddr, resultingType, featureName, featureValue,logger);
		}

		return llAddr;
	}

}
