/*
 * Flattens one level of nesting in annotations of a configured type: for each such annotation, the
 * first element of a configured array feature is taken as its child, the child's primitive
 * features other than sofa, begin and end are copied onto the parent by short name as strings, and
 * the parent's reference to the child is then set to null. initialize must read the type and
 * feature names before process runs; if either is not found in the type system, process logs a
 * warning and leaves the CAS unchanged.
 */
package com.ibm.watson.langware.annotators;

import com.ibm.watson.langware.util.Utils;

import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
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
 * This Annotator copies the primitive features of an embedded annotation into
 * its parent and then clears the parent's reference to the child annotation.
 */
public class FeatureFlattener extends JCasAnnotator_ImplBase {

	private String type;
	private String feature;
    private Logger logger; 
    
	public FeatureFlattener() {
	}

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
	        logger = aContext.getLogger();
		type = (String) aContext.getConfigParameterValue("type");
		feature = (String) aContext.getConfigParameterValue("feature");
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		// The names are resolved for each CAS, and a missing type or feature returns quietly
		// instead of throwing, so the pipeline goes on without flattening.
		Type flattenedType = jcas.getTypeSystem().getType(type);
		if (flattenedType == null) {
		    logger.log(Level.WARNING, "Type " + type + " was not found in the type system. Please add it in order for the Feature Flattener to work.");
		    return;
		}
		
		Feature flattenedFeature = flattenedType.getFeatureByBaseName(feature);
		if (flattenedFeature == null) {
		    logger.log(Level.WARNING, "Feature " + feature + " was not found in the type system for type " + type + ". Please add it in order for the Feature Flattener to work.");
		    return;
		}

		AnnotationIndex<Annotation> annoIndex = jcas.getAnnotationIndex(flattenedType);
		FSIterator<Annotation> iterator = annoIndex.iterator();
		while (iterator.hasNext()) {
			Annotation annotation = iterator.next();
			FeatureStructure flattenedAnnotation = Utils.getFirstElementFromArrayFeature(annotation, flattenedFeature);
			// A null result means there is no child to flatten, and that parent is left exactly as
			// it was, reference included.
			if (flattenedAnnotation == null) {
				continue;
			}
			
			// copy features from the child to the parent annotation
			// notice that the annotation ends up with features of otherwise unknown type
			// but they can be translated as strings
			List<Feature> flattenedFeatures = flattenedAnnotation.getType().getFeatures();
			for (Feature f : flattenedFeatures) {
				// Skipping sofa, begin and end keeps the parent's own view and span, so only
				// descriptive values move upward.
				if (f.getShortName().equals(CAS.FEATURE_BASE_NAME_SOFA) ||
						f.getShortName().equals(CAS.FEATURE_BASE_NAME_BEGIN) ||
						f.getShortName().equals(CAS.FEATURE_BASE_NAME_END) ) {
					continue;
				}

				// Reference and array features are skipped, so only values that round-trip through
				// a string are copied.
				if (!f.getRange().isPrimitive()) {
					continue;
				}

				String value = flattenedAnnotation.getFeatureValueAsString(f);
				// The destination is matched by short name, so a child feature "value" lands in
				// the parent's "value"; if the parent type lacks it, the NullPointerException
				// below is logged and just that feature is skipped.
				Feature destinationFeature = flattenedType.getFeatureByBaseName(f.getShortName());
				try {
					annotation.setFeatureValueFromString(destinationFeature, value);
				} catch (NullPointerException e) {
				    logger.log(Level.WARNING, "Feature " + f + " was not found in the type system for destination type " + type + " and it will be skipped. Please add it in order for the Feature Flattener to work correctly.");
				}
			}
			// Only the reference feature changes here, not begin or end, so the parent keeps its
			// place in the index being walked.
			annotation.setFeatureValue(flattenedFeature, null);
		}
	}
}
