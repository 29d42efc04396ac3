/*
 * Removes each CancerStage annotation whose span exactly matches an OtherCancerStage annotation,
 * so the more specific "other" reading wins on that text. process looks up both types by name,
 * walks every OtherCancerStage annotation, and asks removeCancerStage for the CancerStage
 * annotations with the same begin and end. Removal happens only after the scan ends.
 */
package com.ibm.watson.langware.annotators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;

public class CancerStageOverrideAE extends JCasAnnotator_ImplBase {
	private final String CS = "com.ibm.watson.hutt.med.CancerStage";
	private final String OCS = "com.ibm.watson.hutt.med.OtherCancerStage";

	@Override
	public void initialize(UimaContext aContext)
			throws ResourceInitializationException {

		super.initialize(aContext);
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {

		TypeSystem ts = jcas.getTypeSystem();
		Type csType = ts.getType(CS);
		Type ocsType = ts.getType(OCS);
		
		AnnotationIndex<Annotation> ocsAnnos = jcas.getAnnotationIndex(ocsType);
		AnnotationIndex<Annotation> csAnnos = jcas.getAnnotationIndex(csType);
		FSIterator<Annotation> iterator = ocsAnnos.iterator();
		// Matches are gathered and removed from the indexes afterwards, because removing feature
		// structures from an index while iterating over it is not allowed by UIMA iterators.
		List<Annotation> removeList = new ArrayList<Annotation>();
		while(iterator.hasNext()) {
			Annotation anno = iterator.next();
			removeList.addAll(removeCancerStage(anno, csAnnos, jcas));
		}
		
		for(Annotation anno : removeList){ 
			jcas.removeFsFromIndexes(anno);
		}

	}

	private Collection<? extends Annotation> removeCancerStage(
			Annotation ocsAnno, AnnotationIndex<Annotation> csAnnos, JCas jcas) {
		List<Annotation> removeList = new ArrayList<Annotation>();
		int begin = ocsAnno.getBegin();
		int end = ocsAnno.getEnd();
		FSIterator<Annotation> iterator = csAnnos.iterator();
		while(iterator.hasNext()) {
			Annotation csAnno = iterator.next();
			// Only identical spans count: a CancerStage at [10,20] is removed for an
			// OtherCancerStage at [10,20], but not for one at [10,25] or [12,20].
			if(csAnno.getBegin() == begin && csAnno.getEnd() == end) {
				removeList.add(csAnno);
			}
		}
		return removeList;
	}
	

}
