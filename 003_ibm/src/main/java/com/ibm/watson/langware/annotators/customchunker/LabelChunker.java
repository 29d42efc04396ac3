/*
 * Splits sentences at medical-record label annotations and then renumbers sentences and
 * paragraphs. Paragraphs are visited in order, then the sentences inside each paragraph, then the
 * labels inside each sentence. ChunkUtil.markSpans turns the labels of one sentence into its
 * replacement sentence spans.
 */
package com.ibm.watson.langware.annotators.customchunker;

import java.util.List;
import java.util.Vector;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Use labels to mark off sentences. Labels, if present, take precedence
 * over sentence, so any label will break up a sentence into two.
 */
public class LabelChunker extends JCasAnnotator_ImplBase {

	/** The Log. */
	private static Logger log = UIMAFramework.getLogger(LabelChunker.class);


	/**
	 * @see org.apache.uima.analysis_component.AnalysisComponent#process(org.apache.uima.jcas.JCas)
	 */
	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {

		log.log(Level.FINE, "Entering MedicalRecordLabelChunker.process");

		CAS cas = aJCas.getCas();

		// New and old sentences are gathered here and applied only after iteration, since changing
		// the CAS indexes while their iterators are open could invalidate those iterators.
		List<AnnotationFS> newAnnotations = new Vector<AnnotationFS>();
		List<AnnotationFS> annotationsToDelete = new Vector<AnnotationFS>();

		Type paragraphType            = cas.getTypeSystem().getType("uima.tt.ParagraphAnnotation");
		Type sentenceType             = cas.getTypeSystem().getType("uima.tt.SentenceAnnotation");
		Type labelType        = cas.getTypeSystem().getType("com.ibm.ha.DictMedicalRecordLabel");

		AnnotationIndex<AnnotationFS> paragraphIndex        = cas.getAnnotationIndex(paragraphType);
		AnnotationIndex<AnnotationFS> sentenceIndex      = cas.getAnnotationIndex(sentenceType);
		AnnotationIndex<AnnotationFS> labelIndex = cas.getAnnotationIndex(labelType);
		
		FSIterator<AnnotationFS> paragraphIterator = paragraphIndex.iterator();
		while (paragraphIterator.hasNext()) {
			
			AnnotationFS thisSection = paragraphIterator.next();
			FSIterator<AnnotationFS> sentences = sentenceIndex.subiterator(thisSection);
			while (sentences.hasNext()) {
				
				AnnotationFS thisSentence = sentences.next();
				// Labels inside this sentence's span, in begin order; markSpans takes them as
				// non-overlapping.
				FSIterator<AnnotationFS> subLabels = labelIndex.subiterator(thisSentence);
				
				List<AnnotationFS> newSentenceAnnotations = 
					ChunkUtil.markSpans(
						cas, 
						sentenceType, 
						subLabels, 
						thisSentence.getBegin(), 
						thisSentence.getEnd());
				
				// Any label inside the sentence yields a non-empty list and replaces the sentence,
				// even a lone label at the sentence begin, which produces one span identical to
				// the old sentence. Example: sentence 0–40 with a label at 12 becomes sentences
				// 0–12 and 12–40.
				if (!newSentenceAnnotations.isEmpty()) {
					annotationsToDelete.add(thisSentence);
					newAnnotations.addAll(newSentenceAnnotations);
				}
			}
		}

		for (AnnotationFS newAnnotation : newAnnotations) {
			cas.addFsToIndexes(newAnnotation);
		}

		for (AnnotationFS annotationToDelete : annotationsToDelete) {
			cas.removeFsFromIndexes(annotationToDelete);
		}
		
		// Renumbering runs after the index changes so sentence numbers follow the new split
		// sentences.
		ChunkUtil.reNumberSentences(cas);
		ChunkUtil.reNumberParagraphs(cas);

		log.log(Level.FINE, "Exiting MedicalRecordLabelChunker.process");
	}

}
