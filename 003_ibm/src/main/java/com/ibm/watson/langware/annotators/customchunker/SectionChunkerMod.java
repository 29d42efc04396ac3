/*
 * Reshapes paragraph annotations in a UIMA CAS around section labels. process resolves the token,
 * sentence, paragraph and section types by name on each call, trims multi-line section labels to
 * their last line and drops labels that don't start a line. It then gets paragraphs from
 * ChunkUtil.markSpans using the remaining labels; when that list is non-empty it replaces every
 * existing paragraph and splits paragraphs at runs of blank lines, token-aware. Sentences and
 * paragraphs are renumbered by ChunkUtil either way. The type fields are shared state that the
 * helpers depend on process having set first; cleanSectionAnnotations and fixSentenceBreaks queue
 * additions and removals and apply them after iterating.
 */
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

public class SectionChunkerMod extends JCasAnnotator_ImplBase {
	
	private static Logger log = UIMAFramework.getLogger(SectionChunkerMod.class);
	
	/**
	 * Type fields set at the start of each process call; they are null before the first call, and
	 * a type missing from the type system leaves its field null.
	 */
	private Type paragraphType;	
	private Type sentenceType;	
	private Type tokenType;
	private Type sectionType;
	
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		
		log.log(Level.FINE, "Entering SectionChunker.process");
	
		CAS cas = aJCas.getCas();
		
		// If the ".en." name is absent, the lookup falls back to the same name with ".en."
		// replaced by ".", which is "com.ibm.ha.Section".
		sectionType = cas.getTypeSystem().getType(TypeNames.SECTION_ANNOTATION);
		if (sectionType == null)
			sectionType = cas.getTypeSystem().getType(TypeNames.SECTION_ANNOTATION.replace(".en.", "."));
		paragraphType = cas.getTypeSystem().getType(TypeNames.PARAGRAPH_ANNOTATION);
		sentenceType = cas.getTypeSystem().getType(TypeNames.SENTENCE_ANNOTATION);
		tokenType = cas.getTypeSystem().getType(TypeNames.TOKEN_ANNOTATION);
		
		// Cleanup runs before the section index is read below, so markSpans sees only single-line
		// labels that begin a line.
		cleanSectionAnnotations(cas);
		
		AnnotationIndex<AnnotationFS> sectionIndex = cas.getAnnotationIndex(sectionType);
		AnnotationIndex<AnnotationFS> paragraphIndex = cas.getAnnotationIndex(paragraphType);
		
		// markSpans gets the section label iterator and the document annotation's begin and end;
		// the paragraphs it returns are indexed below.
		List<AnnotationFS> newParagraphAnnotationsBySection = ChunkUtil.markSpans(cas, paragraphType, sectionIndex.iterator(), cas.getDocumentAnnotation().getBegin(), cas.getDocumentAnnotation().getEnd());
		
		// With an empty result, the existing paragraphs stay as they are and no large-break
		// splitting happens.
		if (!newParagraphAnnotationsBySection.isEmpty()) {

			List<AnnotationFS> oldParagraphAnnotations = new ArrayList<>();
			
			// Old paragraphs are copied to a list before the new ones are indexed, so the removal
			// loop deletes only paragraphs that existed before this step and the index isn't
			// changed while it is being iterated.
			FSIterator<AnnotationFS> paragraphIterator = paragraphIndex.iterator();
			while (paragraphIterator.hasNext()) {				
				AnnotationFS oldParagraph = paragraphIterator.next();
				oldParagraphAnnotations.add(oldParagraph);
			}
			
			for (AnnotationFS newAnnotation : newParagraphAnnotationsBySection) {
				cas.addFsToIndexes(newAnnotation);
			}
			
			for (AnnotationFS annotationToDelete : oldParagraphAnnotations) {
				cas.removeFsFromIndexes(annotationToDelete);
			}		

			//Special treatment for large breaks in a paragraph. Use token boundaries aware
			markLargeBreaks(cas);	
		}
	
		// Renumbering runs even when no paragraphs were replaced.
		ChunkUtil.reNumberSentences(cas);
		ChunkUtil.reNumberParagraphs(cas);
		
		log.log(Level.FINE, "Exiting SectionChunker.process");
	}

	/**
	 * Two passes over the section index fill the pending lists, and changes are applied only after
	 * both, so neither iterator sees a modified index. The second pass therefore checks the
	 * original labels, not the trimmed replacements, which begin right after a line break anyway.
	 */
	private void cleanSectionAnnotations(CAS cas) {
		
		List<AnnotationFS> newAnnotations = new Vector<>();
		List<AnnotationFS> annotationsToDelete = new Vector<>();
		
		AnnotationIndex<AnnotationFS> sectionIndex = cas.getAnnotationIndex(sectionType);
		Feature normalizedFeature = sectionType.getFeatureByBaseName(TypeNames.SECTION_FEATURE_NORMALIZED);
		
		// A section label spanning several lines is replaced by one covering only its last line
		FSIterator<AnnotationFS> i = sectionIndex.iterator();
		while (i.hasNext()) {
			AnnotationFS sectionLabel = i.next();
			
			String coveredText = sectionLabel.getCoveredText();
			// Example: covered text "Exam\nHistory" at offset 100 splits into "Exam" and
			// "History"; properLabel is "History", lastIndexOf gives 5, and the replacement spans
			// 105 to the old end with the normalized value copied. Text without line breaks makes
			// properLabel equal coveredText, and text made only of line breaks leaves it null;
			// both keep the label unchanged.
			StringTokenizer st = new StringTokenizer(coveredText, "\r\n");
			String properLabel = null;
			while (st.hasMoreTokens()) {
			  String token = st.nextToken();
			  properLabel = token;
			}
			if (properLabel != null && !properLabel.equals(coveredText)) {
				String normalizedSectionName = sectionLabel.getStringValue(normalizedFeature);
				annotationsToDelete.add(sectionLabel);
				int offset = coveredText.lastIndexOf(properLabel);
				AnnotationFS newSectionLabel = cas.createAnnotation(sectionType, sectionLabel.getBegin()+offset, sectionLabel.getEnd());
				newSectionLabel.setStringValue(normalizedFeature, normalizedSectionName);
				newAnnotations.add(newSectionLabel);
			}
		}
		
		// Section labels that don't start a line are dropped
		FSIterator<AnnotationFS> labelIterator = sectionIndex.iterator();
		while (labelIterator.hasNext()) {
			AnnotationFS sectionLabel = labelIterator.next();
			int begin = sectionLabel.getBegin();
			
			// A label at offset 0 starts the document and is kept.
			if (begin > 0) {
				
		        // The character just before the label must be '\n' or '\r' for the label to count
		        // as starting a line.
		        if (( '\n' != cas.getDocumentText().charAt(begin - 1)) && ('\r' != cas.getDocumentText().charAt(begin - 1)) ) {
		        	annotationsToDelete.add(sectionLabel);
		        }
	        }
		}
		
		// Replacements are indexed before the originals are removed.
		for (AnnotationFS newAnnotation : newAnnotations) {
			cas.addFsToIndexes(newAnnotation);
		}
		
		for (AnnotationFS annotationToDelete : annotationsToDelete) {
			cas.removeFsFromIndexes(annotationToDelete);
		}		
		
	}

	/**
	 * Splits each paragraph that strictly contains the start of a large break, between the two
	 * tokens on either side of it. After a split the paragraph iterator restarts because the index
	 * changed, and the matcher moves on to its next break.
	 */
	private void markLargeBreaks(CAS cas) {
		
		// A large break is at least three line breaks of one style (CRLF, CR or LF) with any
		// whitespace between them, so "\n\n\n" and "\n \n\n" match while a single blank line
		// "\n\n" does not.
		Pattern largeBreakPattern = Pattern.compile("(\\r\\n)((\\s)*(\\r\\n)){2,}|(\\r)((\\s)*(\\r)){2,}|(\\n)((\\s)*(\\n)){2,}");
		AnnotationIndex<AnnotationFS> paragraphIndex = cas.getAnnotationIndex(paragraphType);
		AnnotationIndex<AnnotationFS> tokenIndex = cas.getAnnotationIndex(tokenType);
		
		String documentText = cas.getDocumentText();
		Matcher largeBreakMatcher = largeBreakPattern.matcher(documentText);		
		boolean largeBreakFound = largeBreakMatcher.find();
		
		while (largeBreakFound) {
			
			// Only the match start, the first break character, is compared with paragraph and
			// token offsets.
			int largeBreakIndex = largeBreakMatcher.start();
			
			FSIterator<AnnotationFS> paragraphIterator = paragraphIndex.iterator();
			while (paragraphIterator.hasNext()) {
				AnnotationFS thisParagraph = paragraphIterator.next();
					
				// largeBreakFound is rechecked because a split inside this loop may already have
				// exhausted the matcher.
				if (largeBreakFound && thisParagraph.getBegin() < largeBreakIndex && thisParagraph.getEnd() > largeBreakIndex) {
					
					FSIterator<AnnotationFS> tokenIterator = tokenIndex.subiterator(thisParagraph);
					// A paragraph without tokens can't be split and is skipped.
					if (!tokenIterator.hasNext())
						continue;
					
					AnnotationFS thisToken = tokenIterator.next();
					while (tokenIterator.hasNext()) {
						AnnotationFS nextToken = tokenIterator.next();
						// Example: paragraph 0..50, a break starting at 20, a token ending at 18
						// and the next one beginning at 24 give paragraphs 0..24 and 24..50, the
						// blank lines staying with the first.
						if (thisToken.getEnd() <= largeBreakIndex && nextToken.getBegin() > largeBreakIndex) {
							
							cas.addFsToIndexes(cas.createAnnotation(paragraphType, thisParagraph.getBegin(), nextToken.getBegin()));
							cas.addFsToIndexes(cas.createAnnotation(paragraphType, nextToken.getBegin(), thisParagraph.getEnd()));
							cas.removeFsFromIndexes(thisParagraph);
							
							// Restarting the iterator rescans all paragraphs, including the two
							// new ones, for the next break.
							paragraphIterator = paragraphIndex.iterator();
							largeBreakFound = largeBreakMatcher.find();
							if (largeBreakFound) {
								largeBreakIndex = largeBreakMatcher.start();
							}
							break;
						}
						thisToken = nextToken;
					}
				}
			}
			// Advances the matcher once the paragraph scan for the current break is over.
			largeBreakFound = largeBreakMatcher.find();
		}
	}

	/**
	 * Walks the paragraphs in index order as consecutive pairs and rewrites sentences against
	 * them: a sentence starting where a paragraph holding a section label starts is split into a
	 * label sentence and a body, and a sentence running past a paragraph's end is cut into one
	 * piece per paragraph it touches. All changes are queued and applied at the end.
	 */
	private void fixSentenceBreaks(CAS cas) {
		
		List<AnnotationFS> newAnnotations = new Vector<>();
		List<AnnotationFS> annotationsToDelete = new Vector<>();

		AnnotationIndex<AnnotationFS> paragraphIndex = cas.getAnnotationIndex(paragraphType);
		AnnotationIndex<AnnotationFS> sentenceIndex = cas.getAnnotationIndex(sentenceType);
		AnnotationIndex<AnnotationFS> sectionIndex = cas.getAnnotationIndex(sectionType);
		AnnotationIndex<AnnotationFS> tokenIndex = cas.getAnnotationIndex(tokenType);
		
		FSIterator<AnnotationFS> newParagraphsIterator = paragraphIndex.iterator();
		
		// next() is called without hasNext(), so at least one paragraph must be indexed.
		AnnotationFS thisSection = newParagraphsIterator.next();
	
		// look for cases where a segment starts in one section and ends the in the middle of another		
		AnnotationFS nextSection;
		
		do {
		
			nextSection = null;
			
			if (newParagraphsIterator.hasNext()) {
				nextSection = newParagraphsIterator.next();
			}
			
			// Find sentence that begins in this section, and ends in the next			
			FSIterator<AnnotationFS> i = sentenceIndex.iterator();
			while (i.hasNext()) {
				AnnotationFS sentence = i.next();
			
				// stop at the first sentence beginning after this section
				if (sentence.getBegin() >= thisSection.getEnd())
					break;
				
				int sentence1start = -1;
				// section and sentence begin at the same offset
				if (sentence.getBegin() == thisSection.getBegin()) {
					
					FSIterator<AnnotationFS> sectionLabels = sectionIndex.subiterator(thisSection);
					if (sectionLabels.hasNext()) {
						AnnotationFS sectionLabel = sectionLabels.next();
						
						FSIterator<AnnotationFS> tokens = tokenIndex.subiterator(thisSection);
						
						// Find the token ending the label and check the separator that follows it
						boolean labelOnly = false;
						while (tokens.hasNext()) {
							AnnotationFS tokenAnno = tokens.next();
							
							if (tokenAnno.getEnd() != sectionLabel.getEnd())
								continue;
							
							if(tokens.hasNext()) {
								
								AnnotationFS seperator = tokens.next();
								// Example: "History: stable" with label 0..7, ":" at 7..8 and the
								// next token at 9 gives a label sentence 0..8 and a body starting
								// at 9; any other following token ends the label sentence at its
								// own begin and starts the body there.
								if (TypeNames.SECTION_LABEL_SEPERATOR_PERIOD.equals(seperator.getCoveredText()) 
										|| TypeNames.SECTION_LABEL_SEPERATOR_COLON.equals(seperator.getCoveredText())
										|| TypeNames.SECTION_LABEL_SEPERATOR_PAREN.equals(seperator.getCoveredText())) {
				
									AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), seperator.getEnd());
									newAnnotations.add(labelSentence);
									if (tokens.hasNext()) {
										sentence1start = tokens.next().getBegin();
										labelOnly = false;
									}
									else {
										sentence1start = seperator.getEnd();
									}
								}
								else {
									AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), seperator.getBegin());
									newAnnotations.add(labelSentence);
									sentence1start = seperator.getBegin();
									labelOnly = false;
								}								
							}
							else {
								labelOnly = true;
							}
							break;
						}
						// labelOnly is set only when the label token is the last one in the
						// paragraph. The sentence is then replaced by one covering the whole
						// paragraph.
						if (!labelOnly) {
							if (sentence1start == -1) {
								sentence1start = thisSection.getBegin();
							}
							// Only a sentence ending inside this paragraph is replaced here; one
							// running past the end is handled by the crossing case below, which
							// reuses sentence1start.
							if (sentence.getEnd() <= thisSection.getEnd()) {
								annotationsToDelete.add(sentence);
								if (sentence1start < sentence.getEnd()) {
									AnnotationFS sentence1 = cas.createAnnotation(sentenceType, sentence1start, sentence.getEnd());
									newAnnotations.add(sentence1);
								}
							}
						}
						else {
							annotationsToDelete.add(sentence);
							AnnotationFS sentence1 = cas.createAnnotation(sentenceType, thisSection.getBegin(), thisSection.getEnd());
							newAnnotations.add(sentence1);
						}
					}
				}
				int sentence1end = -1;
				int nextSentenceStart = -1;
				int nextSentenceEnd = Integer.MAX_VALUE;
				// Crossing case: the first piece runs from sentence1start to the end of the last
				// token in this paragraph, or to the paragraph end when it has no tokens.
				if (sentence.getBegin() < thisSection.getEnd() && sentence.getEnd() > thisSection.getEnd()) {
					if (nextSection == null) {
						throw new RuntimeException("Sentences cannot span past the final 'section' of a document");
					}
					if (sentence1start == -1) {
						sentence1start = sentence.getBegin();
					}
					FSIterator<AnnotationFS> sectionTokens = tokenIndex.subiterator(thisSection);
					if (sectionTokens.hasNext()) {
						sectionTokens.moveToLast();
						sentence1end = sectionTokens.get().getEnd();
					}
					else {
						sentence1end = thisSection.getEnd();
					}
					
					AnnotationFS sentence1 = cas.createAnnotation(sentenceType, sentence1start, sentence1end);					
					annotationsToDelete.add(sentence);
					newAnnotations.add(sentence1);
					
					// Look for sentence mid-way that ends in later section
					while (sentence.getEnd() > nextSection.getEnd()) {
						
						FSIterator<AnnotationFS> sectionLabels = sectionIndex.subiterator(nextSection);
						boolean labelOnly = false;
						if (sectionLabels.hasNext()) {
							AnnotationFS sectionLabel = sectionLabels.next();
							
							FSIterator<AnnotationFS> tokens = tokenIndex.subiterator(nextSection);
							
							while (tokens.hasNext()) {
								AnnotationFS tokenAnno = tokens.next();
								
								if (tokenAnno.getEnd() != sectionLabel.getEnd())
									continue;
								
								if(tokens.hasNext()) {
									
									AnnotationFS seperator = tokens.next();
									if (TypeNames.SECTION_LABEL_SEPERATOR_PERIOD.equals(seperator.getCoveredText()) 
											|| TypeNames.SECTION_LABEL_SEPERATOR_COLON.equals(seperator.getCoveredText())
											|| TypeNames.SECTION_LABEL_SEPERATOR_PAREN.equals(seperator.getCoveredText())) {
					
										AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), seperator.getEnd());
										newAnnotations.add(labelSentence);
										if (tokens.hasNext()) {
											nextSentenceStart = tokens.next().getBegin();
										}
										else {
											labelOnly = true;
										}
									}
									else {
										AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), sectionLabel.getEnd());
										newAnnotations.add(labelSentence);
										nextSentenceStart = seperator.getBegin();
									}
								}
								break;
							}
						}
						if (!labelOnly) {
							if (nextSentenceStart == -1) {
								nextSentenceStart = nextSection.getBegin();
							}
							FSIterator<AnnotationFS> nextSectionTokens = tokenIndex.subiterator(nextSection);
							if (nextSectionTokens.hasNext()) {
								nextSectionTokens.moveToLast();
								nextSentenceEnd = nextSectionTokens.get().getEnd();
							}
							else {
								nextSentenceEnd = nextSection.getEnd();
							}
							AnnotationFS nextSentence = cas.createAnnotation(sentenceType, nextSentenceStart, nextSentenceEnd);
							newAnnotations.add(nextSentence);
						}
						// next() without hasNext() relies on the sentence ending inside some later
						// paragraph; nextSentenceStart is reset for that paragraph.
						nextSection = newParagraphsIterator.next();
						nextSentenceStart = -1;
					}
					if (nextSentenceStart == -1) {
						nextSentenceStart = nextSection.getBegin();
					}
					// The paragraph where the sentence ends gets the same label handling, and its
					// piece runs to the original sentence end.
					FSIterator<AnnotationFS> sectionLabels = sectionIndex.subiterator(nextSection);
					boolean labelOnly = false;
					if (sectionLabels.hasNext()) {
						AnnotationFS sectionLabel = sectionLabels.next();
						
						FSIterator<AnnotationFS> tokens = tokenIndex.subiterator(nextSection);
						
						while (tokens.hasNext()) {
							AnnotationFS tokenAnno = tokens.next();
							
							if (tokenAnno.getEnd() != sectionLabel.getEnd())
								continue;
							
							if(tokens.hasNext()) {
								
								AnnotationFS seperator = tokens.next();
								if (TypeNames.SECTION_LABEL_SEPERATOR_PERIOD.equals(seperator.getCoveredText()) 
										|| TypeNames.SECTION_LABEL_SEPERATOR_COLON.equals(seperator.getCoveredText())
										|| TypeNames.SECTION_LABEL_SEPERATOR_PAREN.equals(seperator.getCoveredText())) {
				
									AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), seperator.getEnd());
									newAnnotations.add(labelSentence);
									if (tokens.hasNext()) {
										nextSentenceStart = tokens.next().getBegin();
									}
									else {
										labelOnly = true;
									}
								}
								else {
									AnnotationFS labelSentence = cas.createAnnotation(sentenceType, sectionLabel.getBegin(), sectionLabel.getEnd());
									newAnnotations.add(labelSentence);
									nextSentenceStart = seperator.getBegin();
								}
							}
							break;
						}
					}	
					if (!labelOnly && nextSentenceStart < sentence.getEnd()) {
						AnnotationFS nextSentence = cas.createAnnotation(sentenceType, nextSentenceStart, sentence.getEnd());
						newAnnotations.add(nextSentence);
					}
					// Only the first crossing sentence per paragraph is split; the walk then
					// continues from the paragraph where that sentence ended, since nextSection
					// was advanced past the spanned paragraphs.
					break;
				}
			}
			thisSection = nextSection;
			
		} while (thisSection != null);
		
		// Additions are applied before removals, as in cleanSectionAnnotations.
		for (AnnotationFS newAnnotation : newAnnotations) {
			cas.addFsToIndexes(newAnnotation);
		}
		for (AnnotationFS annotationToDelete : annotationsToDelete) {
			cas.removeFsFromIndexes(annotationToDelete);
		}
	}

}
