/*
 * Prints each modifier attached to a comorbidity annotation, as its lemma key and classification,
 * to standard output. process looks up the comorbidity, modifier and lemma types and their
 * features by name on every call. It then walks the comorbidity index, reading the array stored in
 * each one's "test" feature. Nothing is written back to the CAS.
 */
package com.ibm.watson.langware.annotators;

import org.apache.uima.analysis_component.AnalysisComponent;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;

public class ModifierAnnotator extends JCasAnnotator_ImplBase implements AnalysisComponent {

	final String COMORBIDITIES = "com.ibm.langware.ComorbiditiesDerived";
	final String MODIFIER = "com.ibm.langware.Modifier";
	final String LEMMA = "uima.tt.Lemma";

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		// Type for mods annotations
		final Type coType = jcas.getTypeSystem().getType(COMORBIDITIES);
		final Type modType = jcas.getTypeSystem().getType(MODIFIER);
		final Type lemmaType = jcas.getTypeSystem().getType(LEMMA);

		// The modifier array is held under the feature named "test".
		final Feature modifiersFeature = coType.getFeatureByBaseName("test");
		final Feature classificationFeature = modType.getFeatureByBaseName("classification");
		final Feature lemmaFeature = modType.getFeatureByBaseName("lemma");
		// The lemma's "key" feature supplies the normalized text that is printed.
		final Feature normalizedFeature = lemmaType.getFeatureByBaseName("key");

		final AnnotationIndex<Annotation> comorbidities = jcas.getAnnotationIndex(coType);
		FSIterator<Annotation> iterator = comorbidities.iterator();

		while (iterator.hasNext()) {
			final Annotation comorbidity = iterator.next();
			final FSArray modifiers = (FSArray) comorbidity.getFeatureValue(modifiersFeature);
			// A comorbidity with no modifier array is skipped.
			if (modifiers != null) {
				for (int i = 0; i < modifiers.size(); i++) {
					final FeatureStructure f = modifiers.get(i);
					final String classification = f.getStringValue(classificationFeature);
					final FeatureStructure lemma = f.getFeatureValue(lemmaFeature);
					final String normalized = lemma.getStringValue(normalizedFeature);
					// One line per modifier, e.g. key "mild" with classification "severity" prints
					// "mild=severity".
					System.out.println(normalized + "=" + classification);
				}
			}
		}

	}
}
