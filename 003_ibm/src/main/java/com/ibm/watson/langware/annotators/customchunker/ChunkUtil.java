/*
 * Splits a character range into consecutive annotations of a given type and renumbers paragraph
 * and sentence annotations 1, 2, 3 in index order. Each span runs from one marker annotation's
 * begin to the next marker's begin, and the last span runs to the range end. The spans are only
 * created, not added to the CAS indexes, so the caller must index them and then call the
 * renumbering methods so the numbers reflect the new annotations.
 */
package com.ibm.watson.langware.annotators.customchunker;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;

public class ChunkUtil {
	

	/**
	 * Mark off spans between spanned annotations.
	 * 
	 * @param cas
	 * @param spanningAnnotation
	 * @param annotationIterator
	 * @param beginningOfScope
	 * @param endOfScope
	 * @see this method makes the assumption that the annotations iterated
	 *      using annotationIterator do not overlap
	 * @return
	 */
	protected static List<AnnotationFS> markSpans(CAS cas, Type spanningAnnotation, Iterator<AnnotationFS> annotationIterator, int beginningOfScope, int endOfScope) {
		
		List<AnnotationFS> newAnnotations = new Vector<AnnotationFS>();
		
		// With no markers the result is empty, which callers read as leaving the range unchanged.
		if (!annotationIterator.hasNext()) {
			return new Vector<AnnotationFS>();
		}
		
		AnnotationFS thisLabel = annotationIterator.next();
		AnnotationFS nextLabel = null;
		
		// A leading span is made only when the first marker starts after the range begin, so no
		// zero-length span appears; for range 0–50 with markers at 10 and 30 the result is 0–10,
		// 10–30 and 30–50.
		if (beginningOfScope < thisLabel.getBegin()) {
			AnnotationFS newAnnotation = cas.createAnnotation(spanningAnnotation, beginningOfScope, thisLabel.getBegin());
			newAnnotations.add(newAnnotation);
		}
		
		while (annotationIterator.hasNext()) {
			nextLabel = annotationIterator.next();
			
			int begin = thisLabel.getBegin();
			int end = nextLabel.getBegin();
			AnnotationFS newAnnotation = cas.createAnnotation(spanningAnnotation, begin, end);
			newAnnotations.add(newAnnotation);
			
			thisLabel = nextLabel;
		}
		
		// thisLabel is now the last marker; with a single marker at 0 in range 0–50 the result is
		// one span equal to the whole range.
		int begin = thisLabel.getBegin();
		int end = endOfScope;
		AnnotationFS newAnnotation = cas.createAnnotation(spanningAnnotation, begin, end);
		newAnnotations.add(newAnnotation);
		
		return newAnnotations;
	}

	
	/**
	 * Re-number the paragraphs.
	 * 
	 * @param cas
	 */
	protected static void reNumberParagraphs(CAS cas) {
		Type paragraphType = cas.getTypeSystem().getType("uima.tt.ParagraphAnnotation");
		AnnotationIndex<AnnotationFS> paragraphIndex = cas.getAnnotationIndex(paragraphType);
		Feature paragraphNumber = paragraphType.getFeatureByBaseName("paragraphNumber");
		// Numbers start at 1 and follow the annotation index order, which sorts by begin offset.
		int number = 1;
		FSIterator<AnnotationFS> paragraphIterator = paragraphIndex.iterator();
		while (paragraphIterator.hasNext()) {
			AnnotationFS paragraph = paragraphIterator.next();
			paragraph.setIntValue(paragraphNumber, number++);
		}
	}


	/**
	 * Re-number the sentences.
	 * 
	 * @param cas
	 */
	protected static void reNumberSentences(CAS cas) {
		Type sentenceType = cas.getTypeSystem().getType("uima.tt.SentenceAnnotation");
		AnnotationIndex<AnnotationFS> sentenceIndex = cas.getAnnotationIndex(sentenceType);
		Feature sentenceNumber = sentenceType.getFeatureByBaseName("sentenceNumber");
		int number = 1;
		FSIterator<AnnotationFS> sentenceIterator = sentenceIndex.iterator();
		while (sentenceIterator.hasNext()) {
			AnnotationFS sentence = sentenceIterator.next();
			sentence.setIntValue(sentenceNumber, number++);
		}
	}

}
