package com.ibm.watson.langware.annotators;

import com.ibm.watson.langware.util.AggregateIterator;
import com.ibm.watson.langware.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/*
 * This Annotator promotes a child annotation by giving it the span and the
 * non-primitive features of its parent.
 * Parent and child are annotations connected by an array in the parent.
 * Only the first child in that array is promoted.
 * TODO: define how to deal with multiple promotable annotations inside a parent 
 */
public class FeaturePromoter extends JCasAnnotator_ImplBase {

	/**
	 * The "type" and "feature" parameters are parallel arrays: the i-th feature names the child
	 * array on the i-th type.
	 */
	private List<String> types;
	private Map<String, String> featureNames;
	/**
	 * Keyed by type short name and refilled by loadIndexes on each process call.
	 */
	private Map<String, Feature> features;
    private Logger logger; 
    
	public FeaturePromoter() {
		super();
		featureNames = new HashMap<String, String>();
		features = new HashMap<String, Feature>();
	}

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
	        logger = aContext.getLogger();
		String[] typesArray = (String[]) aContext.getConfigParameterValue("type");
		if (typesArray != null) {
			types = Arrays.asList(typesArray);
		}
		String[] featuresArray = (String[]) aContext.getConfigParameterValue("feature");
		if (featuresArray != null) {
			// Requires "type" to have at least as many entries as "feature"; types stays null when
			// "type" is absent.
			for (int i = 0; i < featuresArray.length; ++i) {
				String feature = featuresArray[i];
				String type = types.get(i);
				featureNames.put(type, feature);
			}
		}
	}

	public void process(JCas jcas) throws AnalysisEngineProcessException {
		List<FeatureStructure> promotedAnnotations = new ArrayList<FeatureStructure>();

		// Unlike FeatureFlattener, a missing type or feature here fails the whole document with an
		// exception.
		List<AnnotationIndex<Annotation>> indexes = loadIndexes(jcas);
		AggregateIterator<Annotation> iterator = new AggregateIterator<Annotation>(indexes);
		while (iterator.hasNext()) {
			Annotation annotation = iterator.next();

			// the feature holding the promotable annotations for this type
			Feature promotedFeature = features.get(annotation.getType().getShortName());
			// This is arbitrary. I assume that the first annotation inside annotation
			// is the one to be promoted.
			FeatureStructure promotedAnnotation = Utils.getFirstElementFromArrayFeature(annotation, promotedFeature);
			// A parent with an empty or unset child array is skipped.
			if (promotedAnnotation == null) {
				continue;
			}
			
			// adjust begin and end to the parent's span
			((Annotation) promotedAnnotation).setBegin(annotation.getBegin());
			((Annotation) promotedAnnotation).setEnd(annotation.getEnd());
						
			// copy non-primitive features from the parent to the promoted annotation
			List<Feature> featuresToIncludeInPromotedAnnotation = annotation.getType().getFeatures();
			for (Feature feature : featuresToIncludeInPromotedAnnotation) {
				// Primitive features and the array holding the child are not copied, so the child
				// never gets a reference to its own container.
				if (feature.getRange().isPrimitive() ||
						feature.getShortName().equals(promotedFeature.getShortName())) {
					continue;
				}
				
				// The same feature structure ends up referenced from both the parent and the
				// child; nothing is cloned.
				FeatureStructure valueToInclude = annotation.getFeatureValue(feature);
				Feature featureToInclude = promotedAnnotation.getType().getFeatureByBaseName(feature.getShortName());
				try {
				    promotedAnnotation.setFeatureValue(featureToInclude, valueToInclude);
				} catch (NullPointerException e) {
				    logger.log(Level.WARNING, "Feature " + feature + " was not found in the type system for destination type " + promotedAnnotation.getType() + " and it will be skipped. Please add it in order for the Feature Promoter to work correctly.");
				}
			}

			// TODO: how to deal with annotations which have multiple promoted annotations?
		}

		for (FeatureStructure featureStructure : promotedAnnotations) {
			jcas.addFsToIndexes(featureStructure);
		}
	}

	// build list of annotation indexes to iterate over
	private List<AnnotationIndex<Annotation>> loadIndexes(JCas jcas) throws AnalysisEngineProcessException {
		List<AnnotationIndex<Annotation>> indexes = new ArrayList<AnnotationIndex<Annotation>>();

		for (String type : types) {
			Type promotableType = jcas.getTypeSystem().getType(type);
			if (promotableType == null) {
			    String msg = "Type " + type + " was not found in the type system. Please add it in order for the Feature Promoter to work.";
			    logger.log(Level.WARNING, msg);
			    throw new AnalysisEngineProcessException(new Exception(msg));
			}

			String feature = featureNames.get(type);
			Feature promotedFeature = promotableType.getFeatureByBaseName(feature);
			if (promotedFeature == null) {
			    String msg = "Feature " + feature + " was not found in the type system for type " + type + ". Please add it in order for the Feature Promoter to work.";
			    logger.log(Level.WARNING, msg);
			    throw new AnalysisEngineProcessException(new Exception(msg));
			}
			
			features.put(promotableType.getShortName(), promotedFeature);
			indexes.add(jcas.getAnnotationIndex(promotableType));
		}
		
		return indexes;
	}
}
