package com.ibm.watson.langware.annotators.customchunker;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * Annotator to perform chunking based on existing Section annotations.
 * 
 * 
 * Prerequisite(s):
 * 1. "com.ibm.ha.en.Section" (or "com.ibm.ha.Section") exists
 * 
 * Output: For each CAS that it processes this annotator
 * - replaces the paragraph annotations with spans marked from the section annotations and splits them at large breaks,
 * - splits sentence annotations that cross paragraph boundaries or section labels,
 * - renumbers the sentences and paragraphs.
 */
public class SectionChunker extends JCasAnnotator_ImplBase {

	/**
	 * system logger
	 */
	private static Logger log = UIMAFramework.getLogger(SectionChunker.class);

	private Type paragraphType;
	private Type sentenceType;
	private Type tokenType;
	private Type sectionType;
	
	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		log.log(Level.FINE, "Entering SectionChunker.process");
		CAS cas = aJCas.getCas();
		sectionType = cas.getTypeSystem().getType("com.ibm.ha.en.Section");
		if(sectionType == null) {
			// Falls back to the type name without the ".en." part when the language-specific
			// Section type is not in the type system.
			sectionType = cas.getTypeSystem().getType("com.ibm.ha.en.Section".replace(".en.", "."));
		}
		paragraphType = cas.getTypeSystem().getType("uima.tt.ParagraphAnnotation");
		sentenceType = cas.getTypeSystem().getType("uima.tt.SentenceAnnotation");
		tokenType = cas.getTypeSystem().getType("uima.tt.TokenAnnotation");
		
		// Runs first so the spans marked from the section index start at the trimmed labels.
		cleanSectionAnnotations(cas);
		
		AnnotationIndex<AnnotationFS> sectionIndex = cas.getAnnotationIndex(sectionType);
		/** get paragraphs */ 
		AnnotationIndex<AnnotationFS> paragraphIndex = cas.getAnnotationIndex(paragraphType);
		
		List<AnnotationFS> newParagraphAnnotationsBySection = ChunkUtil.markSpans(cas, paragraphType, sectionIndex.iterator(), cas.getDocumentAnnotation().getBegin(), cas.getDocumentAnnotation().getEnd());
		
		// Without section labels the existing paragraphs and sentences are left as they are, and
		// only renumbering happens.
		if(!newParagraphAnnotationsBySection.isEmpty()) {
			/** retrieve the old paragraph annotations */
			List<AnnotationFS> oldParagraphAnnotations = new ArrayList<AnnotationFS>();
			/** store the annotations so that they are not deleted from the index while iterating */
			FSIterator<AnnotationFS> i = paragraphIndex.iterator();
			while(i.hasNext()) {
				AnnotationFS oldParagraph = i.next();
				oldParagraphAnnotations.add(oldParagraph);
			}
	
			/** add the new paragraph annotations */
			for(AnnotationFS newAnnotation : newParagraphAnnotationsBySection) {
				// The new paragraphs are indexed before the old ones are removed.
				cas.addFsToIndexes(newAnnotation);
			}
			/** delete the original paragraph annotations */
			for(AnnotationFS annotationToDelete : oldParagraphAnnotations) {
				cas.removeFsFromIndexes(annotationToDelete);
			}
			// Sentence fixing runs after the large-break split so sentences are cut at the final
			// paragraph bounds.
			markLargeBreaks(cas);
			fixSentenceBreaks(cas);
		}
		ChunkUtil.reNumberSentences(cas);
		ChunkUtil.reNumberParagraphs(cas);

		log.log(Level.FINE, "Exiting SectionChunker.process");
	}
	
	
	/** 
	 * Cuts section labels that span several lines down to their last line and removes all
	 * section labels that do not begin at the start of a line.
	 */
	private void cleanSectionAnnotations(CAS cas) {
		List<AnnotationFS> newAnnotations = new Vector<AnnotationFS>();
		List<AnnotationFS> annotationsToDelete = new Vector<AnnotationFS>();
		AnnotationIndex<AnnotationFS> sectionIndex = cas.getAnnotationIndex(sectionType);
		Feature normalizedFeature = sectionType.getFeatureByBaseName("normalized");
		FSIterator<AnnotationFS> i = sectionIndex.iterator();
		while(i.hasNext()) {
			AnnotationFS sectionLabel = i.next();
			String coveredText = sectionLabel.getCoveredText();
			// With both CR and LF as delimiters, empty lines are skipped, so properLabel is the
			// last non-empty line. Example: "History\r\nPlan" gives "Plan" at offset 9, and the
			// new label keeps only that line. A label made only of newlines yields null and is
			// kept.
			StringTokenizer st = new StringTokenizer(coveredText, "\r\n");
			String properLabel = null;
			while(st.hasMoreTokens()) {
				properLabel = st.nextToken();
			}
			if(properLabel != null && !properLabel.equals(coveredText)) {
				String normalizedSectionName = sectionLabel.getStringValue(normalizedFeature);
				annotationsToDelete.add(sectionLabel);
				int offset = coveredText.lastIndexOf(properLabel);
				AnnotationFS newSectionLabel = cas.createAnnotation(sectionType, sectionLabel.getBegin()+offset, sectionLabel.getEnd());
				// Only the normalized feature is carried over to the trimmed label.
				newSectionLabel.setStringValue(normalizedFeature, normalizedSectionName);
				newAnnotations.add(newSectionLabel);
			}
		}
		/** delete any section headers that does not begin with a newline */
		for(i = sectionIndex.iterator(); i.hasNext();) {
			AnnotationFS sectionLabel = i.next();
			int begin = sectionLabel.getBegin();
			if(begin > 0) {
				if('\n' != cas.getDocumentText().charAt(begin-1)) {
					if('\r' != cas.getDocumentText().charAt(begin-1)) {
						annotationsToDelete.add(sectionLabel);
					}					
				}				
			}
		}
		// Changes are applied after both passes so neither iterator sees the index change.
		for(AnnotationFS newAnnotation : newAnnotations) {
			cas.addFsToIndexes(newAnnotation);
		}
		for(AnnotationFS annotationToDelete : annotationsToDelete) {
			cas.removeFsFromIndexes(annotationToDelete);
		}		
	}
	
	/**
	 * This method splits paragraphs at newline sequences which break on a token boundary.
	 * <p>
	 * Paragraphs without tokens are left as they are.
	 */
	private void markLargeBreaks(CAS cas) {
		/** find large breaks - at least three newlines of one kind (\r\n, \r, \n), possibly separated by whitespace */
		Pattern largeBreakPattern = Pattern.compile("(\\r\\n)((\\s)*(\\r\\n)){2,}|(\\r)((\\s)*(\\r)){2,}|(\\n)((\\s)*(\\n)){2,}");
		AnnotationIndex<AnnotationFS> paragraphIndex = cas.getAnnotationIndex(paragraphType);
		AnnotationIndex<AnnotationFS> tokenIndex = cas.getAnnotationIndex(tokenType);
		String documentText = cas.getDocumentText();		
		Matcher largeBreakMatcher = largeBreakPattern.matcher(documentText);
		boolean largeBreakFound = largeBreakMatcher.find();
		while(largeBreakFound) {
			int largeBreakIndex = largeBreakMatcher.start();
			/** get the existing paragraph annotation to split up */
			FSIterator<AnnotationFS> paragraphIterator = paragraphIndex.iterator();
	
			paragraphLoop:
			while(paragraphIterator.hasNext()) {
				AnnotationFS thisParagraph = paragraphIterator.next();
				if(thisParagraph.getBegin() < largeBreakIndex && thisParagraph.getEnd() > largeBreakIndex) {
					/** we found the paragraph - now find a token boundary before the large break */
					FSIterator<AnnotationFS> tokenIterator = tokenIndex.subiterator(thisParagraph);
					// A paragraph with no tokens, or whose break falls before its first token or
					// after its last, is left whole.
					if(tokenIterator.hasNext()) {
						AnnotationFS thisToken = tokenIterator.next();										
						while(tokenIterator.hasNext()) {
							AnnotationFS nextToken = tokenIterator.next();
							// Split at the first token gap that holds the break start, so the
							// break whitespace goes to the first half. Example: paragraph 0-50, a
							// token ending at 20, a break at 20 and the next token at 25 give 0-25
							// and 25-50.
							// Splits are applied to the index as they are made, so a later break in the
							// same paragraph is looked up among the halves.
							if(thisToken.getEnd() <= largeBreakIndex && nextToken.getBegin() > largeBreakIndex) {
								cas.addFsToIndexes(cas.createAnnotation(paragraphType, thisParagraph.getBegin(), nextToken.getBegin()));
								cas.addFsToIndexes(cas.createAnnotation(paragraphType, nextToken.getBegin(), thisParagraph.getEnd()));
								cas.removeFsFromIndexes(thisParagraph);
								break paragraphLoop;
							} else {
								thisToken = nextToken;
							}						
						}
					}
				}
			}			
			largeBreakFound = largeBreakMatcher.find();
		}
	}
	
	private void fixSentenceBreaks(CAS cas) {
		List<AnnotationFS> newAnnotations = new Vector<AnnotationFS>();
		List<AnnotationFS> annotationsToDelete = new Vector<AnnotationFS>();
		AnnotationIndex<AnnotationFS> paragraphIndex = cas.getAnnotationIndex(paragraphType);
		AnnotationIndex<AnnotationFS> sentenceIndex = cas.getAnnotationIndex(sentenceType);
		AnnotationIndex<AnnotationFS> sectionIndex = cas.getAnnotationIndex(sectionType);
		AnnotationIndex<AnnotationFS> tokenIndex = cas.getAnnotationIndex(tokenType);
		FSIterator<AnnotationFS> newParagraphsIterator = paragraphIndex.iterator();
		// The caller runs this only after markSpans returned paragraphs, so the index holds at
		// least one and next() needs no hasNext() check.
		AnnotationFS thisSection = newParagraphsIterator.next();
		do {
			AnnotationFS nextSection = null;
			if(newParagraphsIterator.hasNext()) {
				nextSection = newParagraphsIterator.next();
			}
			// Sentences are scanned from the start of the document for every paragraph, and the
			// scan stops at the first one beginning at or after the paragraph end. The index only
			// changes after all paragraphs are done, so every scan sees the original sentences.
			for(FSIterator<AnnotationFS> i = sentenceIndex.iterator(); i.hasNext();) {
				AnnotationFS sentence = i.next();
				if(sentence.getBegin() >= thisSection.getEnd()) {
					break;
				}
				int sentence1start = -1;
				/** first figure out if this sentence starts at a paragraph that begins with a section header. The previous
				 * sentence is irrelevant. */
				if(sentence.getBegin() == thisSection.getBegin()) {
					FSIterator<AnnotationFS> sectionLabels = sectionIndex.subiterator(thisSection);
					if(sectionLabels.hasNext()) {
						AnnotationFS sectionLabel = sectionLabels.next();								
						FSIterator<AnnotationFS> tokens = tokenIndex.subiterator(thisSection);
						// Set only when the label token is the last one. The sentence is then
						// replaced by one spanning the whole paragraph.
						boolean labelOnly = false;
						while(tokens.hasNext()) {
							AnnotationFS tokenAnno = tokens.next();
							if(tokenAnno.getEnd() != sectionLabel.getEnd()) {
								continue; 
							}
							if(tokens.hasNext()) {
								AnnotationFS seperator = tokens.next();
								/** As long as the token after the label is a period, colon or paren we believe
								 * that the first sentence actually starts with the section name. */
								if(!".".equals(seperator.getCoveredText()) && !":".equals(seperator.getCoveredText()) && !")".equals(seperator.getCoveredText())) {		
									// With any other separator the label becomes a sentence by
									// itself and the rest starts at the separator. With '.', ':'
									// or ')' the separator joins the label sentence and the rest
									// starts at the following token.
									AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), seperator.getBegin());
									newAnnotations.add(labelSentence);
									sentence1start = seperator.getBegin();
									labelOnly = false;
									break;
								} else {
									AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), seperator.getEnd());
									newAnnotations.add(labelSentence);
									if(tokens.hasNext()) {
										sentence1start = tokens.next().getBegin();
										labelOnly = false;
									} else {
										sentence1start = seperator.getEnd();
									}
									break;
								}
							} else {
								labelOnly = true;
								break;
							}
						}
						if(!labelOnly) { 
							if(sentence1start == -1) {
								sentence1start = thisSection.getBegin();
							}
							// A sentence that runs past the paragraph end is not deleted here. The
							// crossing case below splits it and keeps sentence1start.
							if(sentence.getEnd() <= thisSection.getEnd()) {
								/** the sentence stays within this paragraph, so it is replaced by the part
								 * that follows the label
								 */
								annotationsToDelete.add(sentence);																						
								/** add the part of this paragraph as a sentence */
								if(sentence1start < sentence.getEnd()) {
									AnnotationFS sentence1 = cas.createAnnotation(sentenceType, sentence1start, sentence.getEnd());
									newAnnotations.add(sentence1);
								}
							}														
						} else {
							annotationsToDelete.add(sentence);
							AnnotationFS sentence1 = cas.createAnnotation(sentenceType, thisSection.getBegin(), thisSection.getEnd());
							newAnnotations.add(sentence1);
						}
					}
				}
				int sentence1end = -1;
				int nextSentenceStart = -1;
				int nextSentenceEnd = Integer.MAX_VALUE;
				// A sentence that crosses the paragraph end is cut at the end of the paragraph's
				// last token, so trailing whitespace stays out. Each paragraph it fully covers
				// gets its own piece, and the last piece ends at the original sentence end.
				if(sentence.getBegin() < thisSection.getEnd() && sentence.getEnd() > thisSection.getEnd()) {
					if(nextSection != null) {
						if(sentence1start == -1) {
							sentence1start = sentence.getBegin(); 
						}
						/** create the first part of the sentence */
						FSIterator<AnnotationFS> sectionTokens = tokenIndex.subiterator(thisSection);
						if(sectionTokens.hasNext()) {
							sectionTokens.moveToLast();
							/** end the sentence on the end of the last token */
							sentence1end = sectionTokens.get().getEnd();
						} else {
							sentence1end = thisSection.getEnd();
						}
						AnnotationFS sentence1 = cas.createAnnotation(sentenceType, sentence1start, sentence1end);
						annotationsToDelete.add(sentence);
						newAnnotations.add(sentence1);
						while(sentence.getEnd() > nextSection.getEnd()) {					
							/** we need to handle the case where there is a second sentence fragment to report - we always want to
							 * report that fragment.
							 */
							FSIterator<AnnotationFS> sectionLabels = sectionIndex.subiterator(nextSection);
							// As in the first-paragraph case this starts false, so a paragraph
							// without a matching label token becomes one piece from its begin to
							// its last token.
							boolean labelOnly = false;
							if(sectionLabels.hasNext()) {
								AnnotationFS sectionLabel = sectionLabels.next();								
								FSIterator<AnnotationFS> tokens = tokenIndex.subiterator(nextSection);
								while(tokens.hasNext()) {
									AnnotationFS tokenAnno = tokens.next();
									if(tokenAnno.getEnd() != sectionLabel.getEnd()) {
										continue; 
									}
									if(tokens.hasNext()) {
										AnnotationFS seperator = tokens.next();
										/** As long as the token after the label is a period, colon or paren we believe
										 * that the first sentence actually starts with the section name. */
										if(!".".equals(seperator.getCoveredText()) && !":".equals(seperator.getCoveredText()) && !")".equals(seperator.getCoveredText())) {
											AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), sectionLabel.getEnd());
											newAnnotations.add(labelSentence);
											nextSentenceStart = seperator.getBegin();
											break;
										} else {
											AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), seperator.getEnd());
											newAnnotations.add(labelSentence);
											if(tokens.hasNext()) {
												nextSentenceStart = tokens.next().getBegin();
											} else {
												labelOnly = true;
											}
											break;
										}
									} else {
										break;
									}
								}
							}
							if(!labelOnly) {
								if(nextSentenceStart == -1) {
									nextSentenceStart = nextSection.getBegin();
								}
								FSIterator<AnnotationFS> nextSectionTokens = tokenIndex.subiterator(nextSection);
								if(nextSectionTokens.hasNext()) {
									nextSectionTokens.moveToLast();
									nextSentenceEnd = nextSectionTokens.get().getEnd();
								} else {
									nextSentenceEnd = nextSection.getEnd();
								}
								AnnotationFS nextSentence = cas.createAnnotation(sentenceType, nextSentenceStart, nextSentenceEnd);
								newAnnotations.add(nextSentence);							
							}
							/** TODO: there should be a guarantee that this next section we reach is actually in the same paragraph as the
							 * first section because we cannot create a sub-sentence that crosses into a new paragraph. New paragraphs
							 * they get new sentences.
							 */
							nextSection = newParagraphsIterator.next();
							nextSentenceStart = -1;
						}
						/** we have not yet created the second part of this sentence from this next section */
						if(nextSentenceStart == -1) {
							nextSentenceStart = nextSection.getBegin();
						}
						FSIterator<AnnotationFS> sectionLabels = sectionIndex.subiterator(nextSection);
						boolean labelOnly = false;
						if(sectionLabels.hasNext()) {
							AnnotationFS sectionLabel = sectionLabels.next();								
							FSIterator<AnnotationFS> tokens = tokenIndex.subiterator(nextSection);
							while(tokens.hasNext()) {
								AnnotationFS tokenAnno = tokens.next();
								if(tokenAnno.getEnd() != sectionLabel.getEnd()) {
									continue; 
								}
								if(tokens.hasNext()) {
									AnnotationFS seperator = tokens.next();
									/** As long as the token after the label is a period, colon or paren we believe
									 * that the first sentence actually starts with the section name. */
									if(!".".equals(seperator.getCoveredText()) && !":".equals(seperator.getCoveredText()) && !")".equals(seperator.getCoveredText())) {
										AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), sectionLabel.getEnd());
										newAnnotations.add(labelSentence);
										nextSentenceStart = seperator.getBegin();
										break;
									} else {
										AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), seperator.getEnd());
										newAnnotations.add(labelSentence);
										if(tokens.hasNext()) {
											AnnotationFS nextTokenAnno = tokens.next();
											nextSentenceStart = nextTokenAnno.getBegin();
										} else {
											labelOnly = true;
										}
										break;
									}
								} else {
									break;
								}
							}
						}
						if(!labelOnly && (nextSentenceStart < sentence.getEnd())) {																		
							/** create the second (or last) part of an original sentence that originally ran off the end of the
							 * first section.
							 */
							AnnotationFS nextSentence = cas.createAnnotation(sentenceType, nextSentenceStart, sentence.getEnd());
							newAnnotations.add(nextSentence);
						}
						// A crossing sentence is the last one starting in this paragraph, so the
						// scan stops. The outer loop then resumes at the paragraph where the
						// sentence ended and skips the ones it covered.
						break;
					} else {
						// A sentence running past the last paragraph is treated as an error for
						// the whole CAS.
						throw new RuntimeException("Sentences cannot span past the final 'section' of a document");
					}
				}
			}
			thisSection = nextSection;
		} while (thisSection != null);		
		for(AnnotationFS newAnnotation : newAnnotations) {
			cas.addFsToIndexes(newAnnotation);
		}
		for(AnnotationFS annotationToDelete : annotationsToDelete) {
			cas.removeFsFromIndexes(annotationToDelete);
		}
	}
}
