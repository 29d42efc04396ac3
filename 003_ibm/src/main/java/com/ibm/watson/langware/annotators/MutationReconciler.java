package com.ibm.watson.langware.annotators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Reconciles MutationDetails per gene. It drops repeated wildtype entries and wildtype entries for
 * genes that also have a non-wildtype entry. It removes MolecularTest annotations for genes it has
 * seen, then overwrites mutationType and mutationResult from the MutationReference of the same
 * gene.
 */
public class MutationReconciler extends JCasAnnotator_ImplBase {

	// The following are Strings representing an annotation type and its features, combined into full type and feature names in process().

	String packageToMatch;
	String typeToMatch;
	String refToMatch;		// Name of reference type -- must have the same package as typeToMatch
	String featureToMatch;

	String featureToTest;	// Feature to test for a value in matched type annotations.
	String extraFeature;	// Feature in matched type annotation that may also need modification.
	String valueToTest;		// Value to test in featureToTest

	String featureToChg1;	// Feature in reference annotation that may modify featureToTest
	String featureToChg2;	// Another features to test
	String featureToChg3;   // Third feature to modify, if featureToChg1 determines it has no match
	
	String oldType;			// Old type to remove.

	Logger logger = UIMAFramework.getLogger(MutationReconciler.class);

	/**
	 * All settings are fixed here. None are read from configuration.
	 */
	public MutationReconciler() {
		super();
		logger.log(Level.FINE, "MutationReconciler constructor ..."); //$NON-NLS-1$
		packageToMatch = "com.ibm.mds.moleculartest";
		typeToMatch = "MutationDetails";
		refToMatch = "MutationReference";
		featureToMatch = "gene";
		featureToTest = "mutationType";
		extraFeature = "mutationResult";
		valueToTest = "wildtype";
		featureToChg1 = "mutationType";
		featureToChg2 = "confidence";
		featureToChg3 = "mutationResult";
		oldType = "com.ibm.mda.MolecularTest";
	}

	@SuppressWarnings("deprecation")
	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {

		Annotation a;
		String type;
		String gene;
		HashMap<String, Annotation> defaultList;
		HashMap<String, Annotation> annotationList;

		logger.log(Level.FINE, "Entering MutationReconciler ..."); //$NON-NLS-1$

		// Feature names take the form type:feature, for example
		// "com.ibm.mds.moleculartest.MutationDetails:gene".
		String matchTypeName = packageToMatch + "." + typeToMatch; //$NON-NLS-1$
		String refTypeName = packageToMatch + "." + refToMatch; //$NON-NLS-1$
		String matchFeatureName = matchTypeName + ":" + featureToMatch; //$NON-NLS-1$
		String testFeatureName  = matchTypeName + ":" + featureToTest; //$NON-NLS-1$
		String extraFeatureName = matchTypeName + ":" + extraFeature; //$NON-NLS-1$
		String refMatchFeatureName = refTypeName  + ":" + featureToMatch; //$NON-NLS-1$
		String refChg1FeatureName =  refTypeName  + ":" + featureToChg1; //$NON-NLS-1$
		String refChg2FeatureName =  refTypeName  + ":" + featureToChg2; //$NON-NLS-1$
		String refChg3FeatureName =  refTypeName  + ":" + featureToChg3; //$NON-NLS-1$


		Type mutation = jcas.getTypeSystem().getType(matchTypeName);

		if(mutation != null) {
			AnnotationIndex<Annotation> mutationAnnos = jcas.getAnnotationIndex(mutation);
			annotationList = new HashMap<String, Annotation>();
			List<Annotation> removeList = new ArrayList<Annotation>();
			List<Feature> featuresList = mutation.getFeatures();
			Feature testFeature = null;
			Feature extraFeature = null;
			Feature matchFeature = null;

			if(featuresList != null) {

				for(int i=0; i<featuresList.size(); i++) {
					Feature f = featuresList.get(i);
					String fname = f.getName();
					if(fname.equals(testFeatureName)) {
						testFeature = f;
					}
					if(fname.equals(matchFeatureName)) {
						matchFeature = f;
					}
					if(fname.equals(extraFeatureName)) {
						extraFeature = f; 
					}
				}

				if(matchFeature != null && testFeature != null && extraFeature != null) {
					defaultList = new HashMap<String, Annotation>();

					// Build a list of wildtype annotations, and remove any duplicate defaults 
					// (keep the first one). Note -- annotations are returned in order, so we 
					// should be good to consider only annotations sequentially, without having
					// to rebuild the list every iteration.
					logger.log(Level.FINE, "--- Loading Phase"); //$NON-NLS-1$
					FSIterator<Annotation> iterator = mutationAnnos.iterator();
					while(iterator.hasNext()) {
						a = iterator.next();
						type = a.getFeatureValueAsString(testFeature);
						gene = a.getFeatureValueAsString(matchFeature);
						// A later non-wildtype annotation for the same gene replaces an earlier one,
						// and a wildtype is recorded only for a gene not yet seen, so the reference
						// phase updates an annotation that stays in the index.
						if(!valueToTest.equals(type) || !annotationList.containsKey(gene)) {
							annotationList.put(gene, a);
						}

						logger.log(Level.FINE, "    " + typeToMatch + ": " + featureToMatch + " = " + gene +  ", value = " + type);  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

						if(type != null) {
							if(type.equals(valueToTest)) {
								// The first wildtype for a gene becomes its default. Any further
								// wildtype for that gene is queued for removal.
								if(defaultList.containsKey(gene)) {
									logger.log(Level.FINE, " ... skipping duplicate default"); //$NON-NLS-1$
									removeList.add(a);
									logger.log(Level.FINE, "    remove list size = " + removeList.size()); //$NON-NLS-1$
								} else {
									logger.log(Level.FINE, " ... adding default"); //$NON-NLS-1$
									defaultList.put(gene, a);
								}
							} else {
								logger.log(Level.FINE, " ... processing non-default");//$NON-NLS-1$
							}
						} else {
							logger.log(Level.SEVERE, "Error: no value for feature " + testFeatureName + " found!"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}

					logger.log(Level.FINE, "--- Comparison Phase"); //$NON-NLS-1$
					iterator = mutationAnnos.iterator();
					while(iterator.hasNext()) {
						a = iterator.next();
						String testValue = a.getFeatureValueAsString(testFeature);
						String matchValue = a.getFeatureValueAsString(matchFeature);
						// A non-wildtype annotation for a gene drops that gene's default. The gene
						// then leaves defaultList, so each default is queued only once. A null
						// testValue changes nothing.
						if(defaultList.containsKey(matchValue)) {
							Annotation a2 = defaultList.get(matchValue);
							if(testValue != null) {
								if(!testValue.equals(valueToTest)) {
									logger.log(Level.FINE, "    Removing annotation = " + a2.getFeatureValueAsString(matchFeature) + ", value = " + a2.getFeatureValueAsString(testFeature)); //$NON-NLS-1$ //$NON-NLS-2$
									defaultList.remove(matchValue);
									removeList.add(a2);
									logger.log(Level.FINE, "    remove list size = " + removeList.size()); //$NON-NLS-1$
								}
							}
						}
					}

					// remove any old deprecated annotation types.
					Type oldMutation = jcas.getTypeSystem().getType("com.ibm.mda.MolecularTest"); //$NON-NLS-1$
					Feature nameFeature = null;
					if(oldMutation != null) {
						List<Feature> oldFeaturesList = oldMutation.getFeatures();
						for(int i=0; i<oldFeaturesList.size(); i++) {
							Feature f = oldFeaturesList.get(i);
							String fname = f.getName();
							if(fname.equals("com.ibm.mda.MolecularTest:name")) { //$NON-NLS-1$
								nameFeature = f;
							}
						}
						if(nameFeature != null) {
							AnnotationIndex<Annotation> oldMutationAnnos = jcas.getAnnotationIndex(oldMutation);
							FSIterator<Annotation> oldIterator = oldMutationAnnos.iterator();
							while(oldIterator.hasNext()) {
								a = oldIterator.next();
								String oldName = a.getFeatureValueAsString(nameFeature);
								if(annotationList.containsKey(oldName)) {
									logger.log(Level.FINE, "* Removing old annotation for gene: " + oldName); //$NON-NLS-1$
									removeList.add(a);
								}
							}
						} else {
							logger.log(Level.SEVERE, "Error: Unable to locate 'name' feature in com.ibm.mda.MolecularTest"); //$NON-NLS-1$
						}
					} else {
						logger.log(Level.SEVERE, "Error: Unable to locate type 'com.ibm.mda.MolecularTest'"); //$NON-NLS-1$
					}

					// Remove collected annotations from the index only after all iteration is done.

					for (Annotation anno : removeList) {
						// Removal only unindexes the annotation; it stays in the CAS.
						jcas.removeFsFromIndexes(anno);
					}
				} else {
					logger.log(Level.SEVERE, "Couldn't find type or feature");   //$NON-NLS-1$
				}
			} else {
				logger.log(Level.SEVERE, "Could not retrieve features for type: " + matchTypeName); //$NON-NLS-1$
			}

			// This phase runs even when the matching type's features were missing. In that case
			// annotationList is empty and no reference matches.
			logger.log(Level.FINE, "--- Reference Phase"); //$NON-NLS-1$
			Type refType = jcas.getTypeSystem().getType(refTypeName);

			if(refType != null) {
				List<Feature> refFeaturesList = refType.getFeatures();
				Feature refMatchFeature = null;
				Feature refChg1Feature = null;
				Feature refChg2Feature = null;
				Feature refChg3Feature = null;

				if(refFeaturesList != null) {
					for(int i=0; i<refFeaturesList.size(); i++) {
						Feature f = refFeaturesList.get(i);
						String fname = f.getName();
						if(fname.equals(refMatchFeatureName)) {
							refMatchFeature = f;
						}
						if(fname.equals(refChg1FeatureName)) {
							refChg1Feature = f;
						}
						if(fname.equals(refChg2FeatureName)) {
							refChg2Feature = f;
						}
						if(fname.equals(refChg3FeatureName)) {
							refChg3Feature = f;
						}
					}
					// Missing reference features are only logged; the loop below still runs.
					if(refMatchFeature == null || refChg1Feature == null || refChg2Feature == null || refChg3Feature == null) {
						logger.log(Level.SEVERE, "    One or more features in reference type not found"); //$NON-NLS-1$
					}	
				}

				AnnotationIndex<Annotation> referenceAnnos = jcas.getAnnotationIndex(refType);
				FSIterator<Annotation> iterator = referenceAnnos.iterator();

				while(iterator.hasNext()) {
					Annotation refAnno = iterator.next();
					String rMatchValue = refAnno.getFeatureValueAsString(refMatchFeature);
					if(annotationList.containsKey(rMatchValue)) {
						Annotation a2 = annotationList.get(rMatchValue);	  // The annotation from above
						String mTestValue = a2.getFeatureValueAsString(testFeature);	// Feature value we want to maybe change
						String rTestValue = refAnno.getFeatureValueAsString(refChg1Feature);
						String rConfValue = refAnno.getFeatureValueAsString(refChg2Feature);
						String rRsltValue = refAnno.getFeatureValueAsString(refChg3Feature);

						logger.log(Level.FINE, "    Found reference to existing gene annotation"); //$NON-NLS-1$
						logger.log(Level.FINE, "        - anno: gene - " + a2.getFeatureValueAsString(matchFeature)); //$NON-NLS-1$
						logger.log(Level.FINE, "        - anno: type - " + mTestValue); //$NON-NLS-1$
						logger.log(Level.FINE, "        - ref:  gene - " + rMatchValue); //$NON-NLS-1$
						logger.log(Level.FINE, "        - ref:  type - " + rTestValue); //$NON-NLS-1$
						logger.log(Level.FINE, "        - ref:  conf - " + rConfValue); //$NON-NLS-1$
						logger.log(Level.FINE, "        - ref:  conf - " + rRsltValue); //$NON-NLS-1$

						// Objects.equals tolerates null on either side. On a mismatch, both
						// mutationType and mutationResult are copied from the reference, nulls
						// included.
						if(!Objects.equals(mTestValue, rTestValue)) {
							logger.log(Level.FINE, "        types do not match ... setting to " + rTestValue); //$NON-NLS-1$
							a2.setFeatureValueFromString(testFeature, rTestValue);
							a2.setFeatureValueFromString(extraFeature, rRsltValue);
						}
						// This runs after the copy above so that an indeterminate confidence
						// always wins, giving "inconclusive" and "I" whatever the reference said.
						if("indeterminate".equals(rConfValue)) { //$NON-NLS-1$
							logger.log(Level.FINE, "        indeterminate reference found ... setting mutationType to inconclusive"); //$NON-NLS-1$
							a2.setFeatureValueFromString(testFeature, "inconclusive"); //$NON-NLS-1$
							a2.setFeatureValueFromString(extraFeature, "I"); //$NON-NLS-1$
						}

					}
				}
			}
		} else {
			logger.log(Level.SEVERE, "Can't find type to match: " + matchTypeName); //$NON-NLS-1$
		}
	}

}
