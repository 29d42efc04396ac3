/*
 * Finds lists inside each paragraph from item-candidate annotations and cuts them into List and
 * Item annotations. Candidates that begin a sentence are scanned, and those whose start flag is
 * true mark where lists begin. ChunkUtil.markSpans cuts the paragraph at those points into lists,
 * running from the earliest sentence-aligned candidate to the paragraph end. Within each list,
 * candidates of the first item's type that sit at a line or sentence start, or are followed by
 * whitespace, become items. Ordered numeric or alphabetic lists keep only consecutive values, and
 * the list is cut into items at them. All new annotations are indexed at the end, followed by
 * sentence and paragraph renumbering.
 */
package com.ibm.watson.langware.annotators.customchunker;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class ListChunker extends JCasAnnotator_ImplBase {

	/** The Log. */
	private static Logger log = UIMAFramework.getLogger(ListChunker.class);


	/**
	 * @see org.apache.uima.analysis_component.JCasAnnotator_ImplBase#process(org.apache.uima.jcas.JCas)
	 */
	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {

		log.log(Level.FINE, "Entering ListChunker.process");

		CAS cas = aJCas.getCas();

		List<AnnotationFS> newAnnotations = new Vector<AnnotationFS>();
		List<AnnotationFS> annotationsToDelete = new Vector<AnnotationFS>();

		Type itemCandidateType = cas.getTypeSystem().getType("com.ibm.list.ItemCandidate");
		Type itemType = cas.getTypeSystem().getType("com.ibm.list.Item");
		Type listType       = cas.getTypeSystem().getType("com.ibm.list.List");
		Type paragraphType = cas.getTypeSystem().getType("uima.tt.ParagraphAnnotation");
		Type sentenceType = cas.getTypeSystem().getType("uima.tt.SentenceAnnotation");
		
		Feature listStartFeature = itemCandidateType.getFeatureByBaseName("start");
		Feature itemTypeFeature = itemCandidateType.getFeatureByBaseName("type");
		Feature orderedFeature = itemCandidateType.getFeatureByBaseName("ordered");
		Feature listTypeFeature = listType.getFeatureByBaseName("type");

		AnnotationIndex<AnnotationFS> paragraphIndex = cas.getAnnotationIndex(paragraphType);
		AnnotationIndex<AnnotationFS> sentenceIndex = cas.getAnnotationIndex(sentenceType);
		AnnotationIndex<AnnotationFS> itemCandidateIndex = cas.getAnnotationIndex(itemCandidateType);
		
		FSIterator<AnnotationFS> paragraphIterator = paragraphIndex.iterator();
		while (paragraphIterator.hasNext()) {
			AnnotationFS paragraph = paragraphIterator.next();

			FSIterator<AnnotationFS> itemCandidateIterator = itemCandidateIndex.subiterator(paragraph);
			
			// Sentence begin offsets of this paragraph, used to test whether a candidate starts a
			// sentence.
			List<Integer> sentenceBeginnings = new Vector<Integer>();
			FSIterator<AnnotationFS> sentenceIterator = sentenceIndex.subiterator(paragraph);
			while (sentenceIterator.hasNext()) {
				sentenceBeginnings.add(sentenceIterator.next().getBegin());
			}
			

			List<AnnotationFS> firstItemLabels = new Vector<AnnotationFS>();
			
			
			// Smallest begin among sentence-aligned candidates; it is always set once a start item
			// exists, because start items are themselves aligned.
			int listBegin = Integer.MAX_VALUE;

			while (itemCandidateIterator.hasNext()) {

				// Get the next item label
				AnnotationFS item = itemCandidateIterator.next();
				
				// Check whether this item label begins a sentence
				boolean alignedWithSentence = sentenceBeginnings.contains(item.getBegin());

				if (alignedWithSentence) {
					if (item.getBegin() < listBegin) {
						listBegin = item.getBegin();
					}
					
					// Check whether this item is the first in a list
					String isStartItem = item.getStringValue(listStartFeature);
					// The start flag is text; only a value Boolean.parseBoolean reads as true,
					// such as "true" in any case, marks a start item.
					if (isStartItem != null && Boolean.parseBoolean(isStartItem)) {
						firstItemLabels.add(item);
					}
				}
			}
			
			if (firstItemLabels.size() == 0) {
				continue;
			}


			// Block off the text in between first item labels
			List<AnnotationFS> listAnnotations = null;
			if (firstItemLabels.size() >= 1) {
				
				int numeric = 0;
				int alphabetic = 0;
				int numeral = 0;
				
				for (AnnotationFS annotationFS : firstItemLabels) {
					String stringValue = annotationFS.getStringValue(itemTypeFeature);
					if ("numeric".equals(stringValue)) {
						numeric++;
					}
					else if ("alphabetic".equals(stringValue)) {
						alphabetic++;
					}
					else if ("numeral".equals(stringValue)) {
						numeral++;
					}
					
				}

				// Example: aligned candidates at 5, 20 and 60 with start items at 20 and 60 in a
				// paragraph ending at 100 give lists 5–20, 20–60 and 60–100.
				listAnnotations = ChunkUtil.markSpans(cas, listType, firstItemLabels.iterator(), listBegin, paragraph.getEnd());
				
				newAnnotations.addAll(listAnnotations);
			}
			
			for (AnnotationFS list : listAnnotations) {
				
				itemCandidateIterator = itemCandidateIndex.subiterator(list);
				AnnotationFS firstItem = itemCandidateIterator.next();
				
				// ascending stays true only when the list's first candidate is a start item.
				// Otherwise the scan moves to the first start item, or to the last candidate if
				// the list has none (as in list 5–20 of the example above), and the
				// consecutive-value check is skipped.
				boolean ascending = true;
				
				// Skip ahead to the first item that starts a list
				if (!firstItemLabels.contains(firstItem)) {
					ascending = false;
					while (!firstItemLabels.contains(firstItem)  && itemCandidateIterator.hasNext()) {
						firstItem = itemCandidateIterator.next();
					}
				}
				
				boolean ordered = Boolean.parseBoolean(firstItem.getStringValue(orderedFeature));
				String listTypeValue = firstItem.getStringValue(itemTypeFeature);
				
				// The list takes its type from its first item, and only candidates of that same
				// type, after that item, can join it.
				list.setStringValue(listTypeFeature, listTypeValue);
				
				List<AnnotationFS> itemList = new Vector<AnnotationFS>();
				itemList.add(firstItem);
				
				while (itemCandidateIterator.hasNext()) {
					
					AnnotationFS itemCandidate = itemCandidateIterator.next();
					String itemTypeValue = itemCandidate.getStringValue(itemTypeFeature);
					if (listTypeValue.equals(itemTypeValue)) {
						
						String documentText = cas.getDocumentText();
						
						// A candidate qualifies when it is at the document start, right after a
						// newline or at a sentence begin, or when it is followed by whitespace or
						// the text end; either side is enough.
						boolean goodStart = false;
						if (itemCandidate.getBegin() == 0) {
							goodStart = true;
						}
						else if (documentText.charAt(itemCandidate.getBegin() - 1) == '\n') {
							goodStart = true;
						}
						else if (sentenceBeginnings.contains(itemCandidate.getBegin())) {
							goodStart = true;
						}
						
						boolean goodEnd = false;
						// This bound keeps the read at end below inside the document text.
						if (itemCandidate.getEnd() >= documentText.length()) {
							goodEnd = true;
						}
						else if (Character.isWhitespace(documentText.charAt(itemCandidate.getEnd()))) {
							goodEnd = true;
						}
						
						if (goodStart || goodEnd) {
							itemList.add(itemCandidate);
						}
					}
				}
				
				if (ordered) {
					if ("numeric".equals(listTypeValue)) {
						if (ascending) {
							Iterator<AnnotationFS> itemIterator = itemList.iterator();
							AnnotationFS previousItem = itemIterator.next();
							String previousItemString = previousItem.getCoveredText();
							// Numeric labels drop their last character, such as the period in
							// "3.", and the rest must parse as an int. A value that isn't previous
							// plus one is removed without moving previous forward: items 1., 2.,
							// 2., 3. keep 1, 2 and 3.
							previousItemString = previousItemString.subSequence(0, previousItemString.length() - 1).toString();
							int previousItemValue = Integer.parseInt(previousItemString);
							while (itemIterator.hasNext()) {
								AnnotationFS thisItem = itemIterator.next();
								String thisItemString = thisItem.getCoveredText();
								thisItemString = thisItemString.subSequence(0, thisItemString.length() - 1).toString();
								int thisItemValue = Integer.parseInt(thisItemString);
								if (thisItemValue != previousItemValue + 1) {
									itemIterator.remove();
									continue;
								}
								previousItem = thisItem;
								previousItemValue = thisItemValue;
							}
						}
					}
					else if ("alphabetic".equals(listTypeValue)) {
						if (ascending) {
							Iterator<AnnotationFS> itemIterator = itemList.iterator();
							AnnotationFS previousItem = itemIterator.next();
							String previousItemString = previousItem.getCoveredText();
							// Alphabetic labels compare their first character code: for a), c), b)
							// the c) is removed and b) is kept after a).
							char previousItemValue = previousItemString.charAt(0);
							while (itemIterator.hasNext()) {
								AnnotationFS thisItem = itemIterator.next();
								String thisItemString = thisItem.getCoveredText();
								char thisItemValue = thisItemString.charAt(0);
								if (thisItemValue != previousItemValue + 1) {
									itemIterator.remove();
									continue;
								}
								previousItem = thisItem;
								previousItemValue = thisItemValue;
							}
						}
					}
					else if ("numeral".equals(listTypeValue)) {
						if (ascending) {
							
						}
					}
				}
				
				// Items are cut at each kept item's begin; text before the first item, when the
				// list starts earlier, becomes an extra leading item.
				List<AnnotationFS> newItemAnnotations = ChunkUtil.markSpans(cas, itemType, itemList.iterator(), list.getBegin(), list.getEnd());
				newAnnotations.addAll(newItemAnnotations);
			}
		}

		// Indexing waits until every paragraph is done so the open index iterators are not
		// disturbed.
		for (AnnotationFS newAnnotation : newAnnotations) {
			cas.addFsToIndexes(newAnnotation);
		}
		
		for (AnnotationFS annotationToDelete : annotationsToDelete) {
			cas.removeFsFromIndexes(annotationToDelete);
		}
		
		ChunkUtil.reNumberSentences(cas);
		ChunkUtil.reNumberParagraphs(cas);
		

		log.log(Level.FINE, "Exiting ListChunker.process");
	}
	
}
