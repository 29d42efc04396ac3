/*
 * Marks Crohn's disease annotations as suspected when a suspicion indicator not flagged as known
 * lies in the same sentence. process collects and sorts all sentence start offsets into a shared
 * list. It then checks each disease annotation against every indicator and sets its stage feature
 * to "suspected" on a match. Sentence membership is decided by a binary search over that list.
 */
package com.ibm.watson.langware.annotators;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.uima.analysis_component.AnalysisComponent;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;

public class CrohnsDisease extends JCasAnnotator_ImplBase implements
					AnalysisComponent {

	final String CROHNS = "com.ibm.watson.hutt.med.CrohnsDisease";
	final String MODIFIER = "com.ibm.watson.preauth.lw.rad30.SuspicionInd";
	final String SENTENCE = "uima.tt.SentenceAnnotation";
	/**
	 * Sorted begin offsets of all sentences, rebuilt on each process call before any lookup.
	 */
	ArrayList<Integer> sentence_begin;

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {

		Type coType = jcas.getTypeSystem().getType(CROHNS);
		Type modType = jcas.getTypeSystem().getType(MODIFIER);
		Type spans = jcas.getTypeSystem().getType(SENTENCE);

		Feature modifiersFeature = coType.getFeatureByBaseName("stage");
		Feature knownFeature = modType.getFeatureByBaseName("known");

		AnnotationIndex<Annotation> crohns = jcas.getAnnotationIndex(coType);
		AnnotationIndex<Annotation> suspects = jcas.getAnnotationIndex(modType);
		AnnotationIndex<Annotation> sents = jcas.getAnnotationIndex(spans);

		FSIterator<Annotation> sentit = sents.iterator();
		sentence_begin = new ArrayList<Integer>();
		
		FSIterator<Annotation> crohnsit = crohns.iterator();
		
		while (sentit.hasNext()) {
			sentence_begin.add(sentit.next().getBegin());
		}
		Collections.sort(sentence_begin);
		
		Annotation crohnsDisease;
		
		while (crohnsit.hasNext()) {
			crohnsDisease = crohnsit.next();
			
			// Annotations with no match keep their existing stage value.
			if (isSuspected(crohnsDisease,suspects,knownFeature))
				crohnsDisease.setFeatureValueFromString(modifiersFeature, "suspected");
		}
	}

	private boolean isSuspected(Annotation crohnsDisease,
			AnnotationIndex<Annotation> suspects, Feature known) {
		FSIterator<Annotation> it = suspects.iterator();
		Annotation suspect;
		
		int begin = crohnsDisease.getBegin();
		
		while (it.hasNext()) {
			
			suspect = it.next();
			// Only the begin offsets of the indicator and the disease are compared, and the first
			// indicator whose known flag is false ends the scan.
			if (isInSameSentence(suspect.getBegin(),begin) && !suspect.getBooleanValue(known)) 
				return true;
		}
		return false;
	}
	
	
	private boolean isInSameSentence(int firstOffset, int secondOffset) {
		if (sentenceIndex(firstOffset) == sentenceIndex(secondOffset))
			return true;
		return false;
	}

	// Index of the last sentence starting at or before the offset
	private int sentenceIndex(int offset) {
		// On a miss, binarySearch returns minus the insertion point minus one, so -pos-2 is the
		// index just before the insertion point. With starts 0, 50 and 120, offset 60 gives -3 and
		// then 1, the sentence starting at 50. An offset before the first start, or any offset
		// when the list is empty, gives -1, so all such offsets count as one shared sentence.
		int pos = Collections.binarySearch(sentence_begin, offset);
		return pos >= 0 ? pos : -pos - 2;
	}
}
