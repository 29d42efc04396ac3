package com.ibm.watson.langware.annotators;

import com.ibm.watson.langware.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Works in two passes over a CAS. With no LWModelRun annotation yet, it creates one that lists
 * every annotation of the modelTypes in inputAnnotations. Once one exists, annotations of those
 * types not in that list get the model name written into featureName.
 */
public class ModelRunAnnotator extends JCasAnnotator_ImplBase {

	private final String MODEL_NAME = "modelName";
	private final String FEATURE_NAME = "featureName";
	private final String MODEL_TYPES = "modelTypes";

	private final static String MODEL_RUN_TYPE = "com.ibm.langware.LWModelRun";

	private Logger log = null;

	private String modelName;
	private String featureName;
	private final List<String> modelTypes = new ArrayList<String>();

	/**
	 * @see org.apache.uima.analysis_component.AnalysisComponent_ImplBase#initialize(org.apache.uima.UimaContext)
	 */
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);

		log = aContext.getLogger();

		try {
			// get model name, feature name and model types from cfg
			modelName = Utils.defaultString((String) aContext.getConfigParameterValue(MODEL_NAME));
			featureName = Utils.defaultString((String) aContext.getConfigParameterValue(FEATURE_NAME));
			String[] value = (String[]) aContext.getConfigParameterValue(MODEL_TYPES);
			// A null or empty array leaves modelTypes empty, which makes process return at once.
			if (value != null && value.length > 0) {
				modelTypes.addAll(Arrays.asList(value));
			}
		} catch (Exception e) {
			// A failure here stops initialization of the annotator.
			log.log(Level.CONFIG, "Error parsing parameters");
			throw new ResourceInitializationException(e);
		}
	}

	/**
	 * process the given cas
	 */
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		// bypass if no modelTypes are provided
		if (modelTypes.isEmpty()) {
			return;
		}
		// get the LWModelRun type from the annotated xmi type system
		Type modelRunType = jcas.getTypeSystem().getType(MODEL_RUN_TYPE);
		// get the input annotations feature of the model run type
		Feature f = modelRunType == null ? null : modelRunType.getFeatureByBaseName("inputAnnotations");
		// must be an array
		if (modelRunType != null && f != null && f.getRange().isArray()) {
			// get annotation index
			AnnotationIndex<Annotation> aIndex = jcas.getAnnotationIndex(modelRunType);
			// create if not found
			if (!aIndex.iterator().hasNext()) {
				// create the model run annotation
				AnnotationFS mra = jcas.getCas().createAnnotation(modelRunType, 0, 0);
				// Once indexed, the next pass sees this annotation and takes the tagging branch
				// instead of creating another one.
				jcas.addFsToIndexes(mra);
				// create array of modelTypes found in current jcas
				List<FeatureStructure> aList = new ArrayList<FeatureStructure>();
				for (String modelType : modelTypes) {
					Type mt = jcas.getTypeSystem().getType(modelType);
					if (mt != null) {
						FSIterator<Annotation> mIterator = jcas.getAnnotationIndex(mt).iterator();
						while (mIterator.hasNext()) {
							Annotation a = mIterator.next();
							// An annotation can come back under several listed types, since a
							// type's index also returns its subtypes. This check keeps each one
							// only once.
							if (!aList.contains(a)) {
								aList.add(a);
							}
						}
					}
				}
				// add the annotations to array
				FSArray array = new FSArray(jcas, aList.size());
				jcas.addFsToIndexes(array);
				// The array is sized to the list, so every slot is filled. An empty list gives a
				// zero-length array.
				array.copyFromArray(aList.toArray(new FeatureStructure[0]), 0, 0, aList.size());
				mra.setFeatureValue(f, array);
				// The pass that creates the model run annotation never tags anything.
				return;
			}
			// no model name or feature name provided
			if (modelName.isEmpty() || featureName.isEmpty()) {
				// Tagging needs both a model name and a feature name.
				return;
			}
			// get annotation index
			aIndex = jcas.getAnnotationIndex(modelRunType);
			// must have one found model run annotation
			if (aIndex.iterator().hasNext()) {
				// Only the first model run annotation is consulted.
				Annotation mra = aIndex.iterator().next();
				// get the input annotations
				FSArray array = (FSArray) mra.getFeatureValue(f);
				List<FeatureStructure> aList = new ArrayList<FeatureStructure>();
				// A null or empty input array makes every annotation of the listed types count as
				// new.
				if (array != null && array.size() > 0) {
					aList.addAll(Arrays.asList(array.toArray()));
				}
				for (String modelType : modelTypes) {
					Type mt = jcas.getTypeSystem().getType(modelType);
					if (mt != null) {
						FSIterator<Annotation> mIterator = jcas.getAnnotationIndex(mt).iterator();
						while (mIterator.hasNext()) {
							Annotation a = mIterator.next();
							// f is reused for each annotation's own feature, because each type
							// looks it up separately. The input array has already been read.
							f = a.getType().getFeatureByBaseName(featureName);
							// Annotations already listed as inputs are left alone. Only features
							// with a String range are written.
							if (!aList.contains(a) && f!= null && f.getRange().getShortName().equals("String")) {
								String value = Utils.defaultString(a.getFeatureValueAsString(f));
								// With modelName "m1", an existing value "x" becomes "m1(x)" and
								// an empty value becomes "m1".
								value = value.isEmpty() ? modelName : modelName + "(" + value + ")";
								a.setFeatureValueFromString(f, value);
								log.log(Level.FINE, "Model type " + modelType + " updated - " + featureName + "=" + value);
							}
						}
					}
				}
			}
		}
	}
}
