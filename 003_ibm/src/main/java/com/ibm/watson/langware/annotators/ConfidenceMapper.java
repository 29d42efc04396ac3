package com.ibm.watson.langware.annotators;

import java.util.Arrays;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * ConfidenceMapper adds a Float value on the annotation instance in situ. After processing a
 * Annotation instance will have an added Float value that was built from a String.
 */
public class ConfidenceMapper extends JCasAnnotator_ImplBase {

	/** The confidence feature will be used to compute the confidence value */
	private static final String FEATURE = "confidenceFeature";
	/** The types of annotations that will be processed */
	private static final String TYPES = "types";

	/** see the constants of ConfidenceMapper */
	private List<String> types;
	/** see the constants of ConfidenceMapper */
	private String confidenceFeature;

	/**
	 * Initializes the annotator
	 * @param aContext initialization context that contains the configuration parameters
	 * @throws ResourceInitializationException if a problem occurs, likely a missing parameter
	 * value
	 */
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		try {
			// A missing "types" parameter makes Arrays.asList throw, and initialization fails.
			types = Arrays.asList((String[]) aContext.getConfigParameterValue(TYPES));
			confidenceFeature = (String) aContext.getConfigParameterValue(FEATURE);
		} catch (Exception e) {
			throw new ResourceInitializationException(e);
		}
	}

	/**
	 * Process the document CAS, adding the confidence values
	 * @param jcas document CAS
	 * @throws AnalysisEngineProcessException if a problem occurs, e.g. a configured type is missing
	 */
	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		try {
			for (String typeName : types) {
				Type type = jcas.getTypeSystem().getType(typeName);
				AnnotationIndex<Annotation> typeAnnotations = jcas.getAnnotationIndex(type);
				Annotation typeAnnotation = null;
				FSIterator<Annotation> iterator = typeAnnotations.iterator();
				while (iterator.hasNext()) {
					// get the annotation
					typeAnnotation = iterator.next();
					Feature input = type.getFeatureByBaseName(confidenceFeature);
					Feature output = type.getFeatureByBaseName("confidence");

					// check the type of two features
					if (input == null || output == null) {
						continue;
					}

					// Range names are compared case-insensitively. Annotations whose features have
					// other ranges are left unchanged.
					if (!input.getRange().getShortName().equalsIgnoreCase("String")) {
						continue;
					}
					if (!output.getRange().getShortName().equalsIgnoreCase("Float")) {
						continue;
					}

					String value = typeAnnotation.getFeatureValueAsString(input);
					Float confidence = typeAnnotation.getFloatValue(output);
					// A confidence of 0, the default of an unset float, counts as unset. A nonzero
					// confidence is never overwritten. For example, "0.85" becomes 0.85f.
					if (value != null && value.length() > 0 &&
							(confidence == null || confidence == 0)) {
						try {
							Float parsed = Float.valueOf(value);
							typeAnnotation.setFloatValue(output, parsed);
						} catch (NumberFormatException e) {
							// An unparsable string leaves the confidence at 0, and processing goes
							// on.
							continue;
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure, including one for a configured type missing from the type system, is
			// rethrown as a processing exception.
			throw new AnalysisEngineProcessException(e);
		}
	}

}
