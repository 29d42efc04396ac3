/*
 * Merges annotations of six site-related types that cover exactly the same text span, keeping one
 * per span. process gathers every annotation of those types into lists keyed by begin and end
 * offsets. Each list with more than one entry goes to reconcile, which sorts it by a fixed type
 * order and returns all but the first. Only after every list is handled are those losers removed
 * from the CAS indexes, and annotations alone at their span are left untouched.
 */
package com.ibm.watson.langware.annotators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * This AE looks at metastatic site, LNI, TumorSite, EffusionSite, ExtendingSite, 
 * and primary tumor annotations. It reconciles annotations that occur at the same spot.
 * 
 *
 */
public class ObservedSiteReconcilerAE extends JCasAnnotator_ImplBase {

	/**
	 * Full type names; the comparator matches them with getType().getName(), so there an
	 * annotation of a subtype is treated like an unlisted type.
	 */
	private final String METSITE = "com.ibm.watson.hutt.med.MetastaticSite";
	private final String TUMORSITE = "com.ibm.watson.hutt.med.TumorSite";
	private final String EFFUSIONSITE = "com.ibm.watson.hutt.med.EffusionSite";
	private final String EXTENDINGSITE = "com.ibm.watson.hutt.med.ExtendingSite";
	private final String PRIMARYTUMOR = "com.ibm.watson.hutt.med.PrimaryTumor";
	private final String LNI = "com.ibm.watson.hutt.med.LymphNodeInvolvement";

	@Override
	public void initialize(UimaContext aContext)
			throws ResourceInitializationException {
		super.initialize(aContext);
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		Type metSiteType = jcas.getTypeSystem().getType(METSITE);
		Type lniType = jcas.getTypeSystem().getType(LNI);
		Type tumorSiteType = jcas.getTypeSystem().getType(TUMORSITE);
		Type effusionType = jcas.getTypeSystem().getType(EFFUSIONSITE);
		Type extendingType = jcas.getTypeSystem().getType(EXTENDINGSITE);
		Type primaryTumorType = jcas.getTypeSystem().getType(PRIMARYTUMOR);
		
		
		AnnotationIndex<Annotation> metAnnos = jcas.getAnnotationIndex(metSiteType);
		AnnotationIndex<Annotation> lniAnnos = jcas.getAnnotationIndex(lniType);
		AnnotationIndex<Annotation> tumorAnnos = jcas.getAnnotationIndex(tumorSiteType);
		AnnotationIndex<Annotation> effusionAnnos = jcas.getAnnotationIndex(effusionType);
		AnnotationIndex<Annotation> extendingAnnos = jcas.getAnnotationIndex(extendingType);
		AnnotationIndex<Annotation> primaryAnnos = jcas.getAnnotationIndex(primaryTumorType);
		
		// Keys are "begin-end" strings built in readSpans, e.g. an annotation over 10..25 goes
		// under "10-25", so only exact span matches share a list.
		Map<String, List<Annotation>> sharedSpans = new HashMap<>();
				
		readSpans(sharedSpans, metAnnos);
		readSpans(sharedSpans, lniAnnos);
		readSpans(sharedSpans, tumorAnnos);
		readSpans(sharedSpans, effusionAnnos);
		readSpans(sharedSpans, extendingAnnos);
		readSpans(sharedSpans, primaryAnnos);
		
		List<Annotation> removeList = new ArrayList<>();
		for (List<Annotation> annos : sharedSpans.values()) {
			// if there's only one there's no ambiguity
			if (annos.size() > 1) {
				// The returned list is a subList view of annos, so addAll copies its elements out
				// into removeList.
				removeList.addAll(reconcile(annos, jcas));
			}
		}
		
		// remove the annotations
		for (Annotation anno : removeList) {
			// Removal waits until every index has been read and every span reconciled, so no index
			// changes while readSpans iterates it.
			jcas.removeFsFromIndexes(anno);
		}
		
	}

	/**
	 * Sorts the list in place by type priority and returns the annotations after the winner;
	 * callers only pass lists holding more than one annotation.
	 */
	private List<Annotation> reconcile(List<Annotation> annos, JCas jcas) {
		// order the annotations sharing a span by their type
		Collections.sort(annos, new Comparator<Annotation>() {
			// Types tested later sort earlier, so the order is TumorSite and any unlisted type
			// first, then ExtendingSite, MetastaticSite, PrimaryTumor, EffusionSite, and
			// LymphNodeInvolvement last; e.g. MetastaticSite against EffusionSite stops at the
			// EffusionSite check, which puts the MetastaticSite first.
			public int compare(Annotation a1, Annotation a2) {
				String t1 = a1.getType().getName();
				String t2 = a2.getType().getName();
				
			if (t1.equals(LNI)) return 1;
			if (t2.equals(LNI)) return -1;
			if (t1.equals(EFFUSIONSITE)) return 1;
			if (t2.equals(EFFUSIONSITE)) return -1;
			if (t1.equals(PRIMARYTUMOR)) return 1;
			if (t2.equals(PRIMARYTUMOR)) return -1;
			if (t1.equals(METSITE)) return 1;
			if (t2.equals(METSITE)) return -1;
			if (t1.equals(EXTENDINGSITE)) return 1;
			if (t2.equals(EXTENDINGSITE)) return -1;
			// Reached only when neither type is one of the five listed here, e.g. two TumorSite
			// annotations, whose order then follows the stable Collections.sort.
			return 0;
			};
		});
		
		Annotation winner = annos.get(0);
		String type = winner.getType().getName();
		
		// The others at this span lose to the winner.
		return annos.subList(1, annos.size());
	}

	private void readSpans(Map<String, List<Annotation>> sharedSpans,
			AnnotationIndex<Annotation> annos) {
		FSIterator<Annotation> iterator = annos.iterator();
		while(iterator.hasNext()) {
			Annotation anno = iterator.next();
			int begin = anno.getBegin();
			int end = anno.getEnd();
			String key = String.format("%d-%d", begin, end);
			List<Annotation> annoList = sharedSpans.get(key);
			if (annoList == null) {
				annoList = new ArrayList<>();
				sharedSpans.put(key, annoList);
			}
			annoList.add(anno);
		}
		
	}

	
	
	
}
